package com.zenralix.themelib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.zenralix.md.client.ActivityCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.placement.ActivityMonitor;
import ads.placement.SkinBase;
import ads.placement.SkinLogger;
import ads.placement.StreamUtils;

/**
 * Maps activity class names to ThemeActivity classes taken from manifest meta-data, and keeps the
 * live instances for each activity.
 */
public class ThemeLoader extends SkinBase {
	private static final String THEME_ACTIVITY_PREFIX = "theme_activity:";

	private Map<String, Class<?>> mActivityMap = new HashMap<String, Class<?>>();
	private Map<Activity, List<ThemeActivity>> mActivityCaches = new HashMap<Activity, List<ThemeActivity>>();

	
	@Override
	public void onCreate(String theme_dir) {
		super.onCreate(theme_dir);
		SkinLogger.debug("Skin", this.getClass().getSimpleName()+" on create!");
		// The map is filled before the callback is registered, so the first created events already
		// find their classes.
		loadThemeActivities();
		if (ActivityMonitor.instance == null) {	
			ActivityMonitor.instance = new ActivityMonitor();
		}
		ActivityCallback activityCallback = new ActivityCallbackForwarder();
		ActivityMonitor.instance.callbacks.registerCallback(activityCallback.getTransport());
	}
	
	private void loadThemeActivities(){
		try {
			ApplicationInfo app = getContext().getPackageManager().getApplicationInfo(
					getContext().getPackageName(), 
					PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			Set<String> ts = bundle.keySet();
			Iterator<String> it = ts.iterator();
			while(it.hasNext()) {
				String tag = it.next();
				if (tag.startsWith(THEME_ACTIVITY_PREFIX)) {
					try {
						// A key "theme_activity:com.example.Main" yields "com.example.Main". A "*"
						// after the colon applies to every activity. Only ClassNotFoundException
						// skips one entry; any other exception ends the whole scan.
						String start_activity_name =  tag.split(":")[1];
						String class_value = bundle.getString(tag);						
						// Classes resolve through this loader's class loader, not the host app's.
						Class<?> cls =  this.getClass().getClassLoader().loadClass(class_value);
						SkinLogger.debug("Skin", "  ### found theme activity = "+start_activity_name+" value = "+class_value);
						mActivityMap.put(start_activity_name, cls);
					} catch (ClassNotFoundException e) {
						SkinLogger.debug("Skin","found exception ",e);
						continue;
					}
				}
				else{
					// keep only the theme activity entries
					it.remove();
				}
			}
			SkinLogger.debug("Skin"," ### theme activities = "+Arrays.toString(ts.toArray(new String[0])));
		} catch (Exception e) {
			SkinLogger.debug("Skin","exception",e);
			e.printStackTrace();
		}
	} 
	
	/**
	 * The class needs a (Context, Activity) constructor, which may be non-public. It receives this
	 * loader's context as its theme context. Returns null if construction fails.
	 */
	private ThemeActivity makeThemeActivity(Class<?> cls, Activity target) {
		ThemeActivity themeActivity = null;
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor(Context.class, Activity.class);
			constructor.setAccessible(true);
			themeActivity = (ThemeActivity) constructor.newInstance(this.getContext(), target);
		} catch(Exception e) {
			SkinLogger.debug("Skin","exception :",e);
			e.printStackTrace();
		}
		return themeActivity;
	}
	
	
	
	final class ActivityCallbackForwarder extends ActivityCallback {

		@Override
		public final void OnActivityAfterCreate(Activity activity, Bundle savedInstanceState) {
			SkinLogger.debug("Skin","activity created "+activity.getClass().getName());
			dispatchActivityCreated(activity, savedInstanceState);
		}

		@Override
		public final void OnActivityAfterDestroy(Activity activity) {
			SkinLogger.debug("Skin","activity destroyed "+activity.getClass().getName());
			dispatchActivityDestroyed(activity);
		}

		@Override
		public final void OnActivityAfterResume(Activity activity) {
			SkinLogger.debug("Skin","activity resume "+activity.getClass().getName());
			dispatchActivityResumed(activity);
		}

		@Override
		public final void OnActivityAfterPause(Activity activity) {
			SkinLogger.debug("Skin","activity pause "+activity.getClass().getName());
			dispatchActivityPaused(activity);
		}

		@Override
		public final void OnActivityAfterStart(Activity activity) {
			SkinLogger.debug("Skin","activity start "+activity.getClass().getName());
			dispatchActivityStarted(activity);
		}

		@Override
		public final void OnActivityAfterStop(Activity activity) {
			SkinLogger.debug("Skin","activity stop "+activity.getClass().getName());
			dispatchActivityStopped(activity);
		}

		@Override
		public final void OnActivityAfterNewIntent(Activity activity, Intent intent) {
			SkinLogger.debug("Skin","activity after new intent "+activity.getClass().getName());
		}

		@Override
		public final void OnApplicationCreate(Application application) {
			SkinLogger.debug("Skin", "OnApplicationCreate!");
			// Mappings are registered only after the theme file was added to the application's
			// assets.
			int r = attachThemeResources(application.getBaseContext());
			if(r == 0)
				registerMapping();			
		}

	}

	/**
	 * The "*" instance is created and cached ahead of the activity-specific one, so every later
	 * lifecycle call reaches them in that order. An activity with no match, or whose class cannot
	 * be made, still gets an empty list.
	 */
	void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
		String activity_name = activity.getClass().getName();
		List<ThemeActivity> themeActivities = new ArrayList<ThemeActivity>();
		Class<?> cls_global = mActivityMap.get("*");
		if (cls_global != null) {
			ThemeActivity themeActivity = makeThemeActivity(cls_global, activity);
			if (themeActivity != null) {
				themeActivity.onCreate(savedInstanceState);
				themeActivities.add(themeActivity);
			}
		}
		Class<?> cls = mActivityMap.get(activity_name);
		if(cls !=null) {
			ThemeActivity themeActivity = makeThemeActivity(cls, activity);
			if (themeActivity != null) {
				themeActivity.onCreate(savedInstanceState);
				themeActivities.add(themeActivity);
			}
		}
		
		mActivityCaches.put(activity, themeActivities);
	}

	void dispatchActivityStarted(Activity activity) {
		List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
		if (themeActivities != null) {
			for (ThemeActivity themeActivity : themeActivities) {
				themeActivity.onStart();
			}
		}
	}

	void dispatchActivityResumed(Activity activity) {
		List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
		if (themeActivities != null) {
			for (ThemeActivity themeActivity : themeActivities) {
				themeActivity.onResume();
			}
		}
	}

	void dispatchActivityPaused(Activity activity) {
		List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
		if (themeActivities != null) {
			for (ThemeActivity themeActivity : themeActivities) {
				themeActivity.onPause();
			}
		}
	}

	void dispatchActivityStopped(Activity activity) {
		List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
		if (themeActivities != null) {
			for (ThemeActivity themeActivity : themeActivities) {
				themeActivity.onStop();
			}
		}
	}

	/**
	 * Each instance gets onDestroy and is dropped. The map entry is then removed so the activity
	 * is no longer held as a key.
	 */
	void dispatchActivityDestroyed(Activity activity) {
		List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
		if (themeActivities != null) {
			Iterator<ThemeActivity> i = themeActivities.iterator();
			while (i.hasNext()) {
				i.next().onDestroy();
				i.remove();
			}
		}
		mActivityCaches.remove(activity);
	}

	/**
	 * Returns 0 only when the theme file is in the assets and its nonzero cookie is recorded.
	 * Returns -1 for a missing file, a zero cookie or any Throwable.
	 */
	private int attachThemeResources(Context context){
		try{
			File themeFile =  ThemePatcher.getThemeResFile(getContext(), getRootDir());
			if (!themeFile.exists()) {
				return -1;
			}
			int theme_cookie = 0;
			// From API 21 the path is added to the context's existing AssetManager in place.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
				AssetManager assets = context.getAssets();
				theme_cookie = (Integer) addAssetPath.invoke(assets, 
						themeFile.getAbsolutePath());
				SkinLogger.debug("Skin", String.format("add theme resources %s {cookie = %d}, theme path = %s",
						theme_cookie != 0 ? "success":"fail" , 
						theme_cookie,themeFile.getAbsolutePath()));
			} else {
				// older platforms: build a new AssetManager holding both the app and the theme
				Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
				Method close = AssetManager.class.getDeclaredMethod("close");
				// Below API 21 a fresh manager loads the app's own APK and then the theme. It
				// replaces the current one only if both cookies are nonzero; otherwise it is
				// closed and the old one stays in use.
				AssetManager newAssetManager = AssetManager.class.newInstance();
				int orig_cookie = (Integer) addAssetPath.invoke(newAssetManager, context.getApplicationInfo().publicSourceDir);
				SkinLogger.debug("Skin",String.format("add orig resources %s {origCookie = %d}",
							orig_cookie != 0 ? "success" : "fail" , orig_cookie));
				theme_cookie = (Integer) addAssetPath.invoke(newAssetManager, 
						themeFile.getAbsolutePath());
				SkinLogger.debug("Skin", String.format("add theme resources %s {themeCookie = %d}, theme path = %s",
						theme_cookie != 0 ? "success":"fail" , 
						theme_cookie, themeFile.getAbsolutePath()));
				
				if (orig_cookie != 0 && theme_cookie != 0) {
					Field assetsFieldR = Resources.class.getDeclaredField("mAssets");
					assetsFieldR.setAccessible(true);
					AssetManager oldAssetManager = (AssetManager) assetsFieldR.get(context.getResources());
					// Swapping the private mAssets field makes the existing Resources object read
					// through the new manager. The old manager is closed only after the swap.
					assetsFieldR.set(context.getResources(), newAssetManager);
					new Resources(newAssetManager, 
							context.getResources().getDisplayMetrics(), 
							context.getResources().getConfiguration());
					close.invoke(oldAssetManager);
				}
				else
				{
					close.invoke(newAssetManager);
					return -1;
				}
			}
			
			if(theme_cookie != 0){
				setThemeResourceCookie(theme_cookie);	
				return 0;
			}
			
		}
		catch (Throwable e) {
			SkinLogger.debug("Skin","exception",e);
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reads the JSON array written by ThemePatcher.saveMapping. Index 0 maps ids and index 1 maps
	 * ARGB color values, with decimal string keys. An example id entry is "2131034112":2131099648,
	 * which is 0x7f050000 => 0x7f060000. Opaque colors are negative, so black 0xFF000000 is stored
	 * as "-16777216".
	 */
	protected boolean registerMapping()
	{
		try {
			File mappingFile = ThemePatcher.getThemeResMappingFile(getContext(), getRootDir());
			InputStream is = new FileInputStream(mappingFile);
			byte[] data = StreamUtils.readIs(is);
			JSONArray array = new JSONArray(new String(data));
			JSONObject json_id = array.getJSONObject(0);
			for(Iterator<String> it=json_id.keys();it.hasNext();)
			{
				String from_s= it.next();
				int from = Integer.parseInt(from_s);
				int to = json_id.getInt(from_s);
				registerIdentifierMapping(from, to);
				SkinLogger.debug("Skin", String.format("register id mapping: 0x%08x => 0x%08x",from,to));
			}
			
			// Id mappings registered above stay registered even if the color section fails and
			// false is returned.
			JSONObject json_color = array.getJSONObject(1);
			SparseIntArray colorMappings = new SparseIntArray(json_color.length());
			for(Iterator<String> it=json_color.keys();it.hasNext();)
			{
				String from_s= it.next();
				int from = Integer.parseInt(from_s);
				int to = json_color.getInt(from_s);
				colorMappings.put(from, to);
				// The log drops the alpha byte, printing only RGB.
				SkinLogger.debug("Skin", String.format("register color value mapping: #%06X => #%06X",from&0xFFffff,to&0xFFffff));
			}
			registerColorMapping(colorMappings);
		}
		catch(Exception e){
			SkinLogger.debug("Skin","exception",e);
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
