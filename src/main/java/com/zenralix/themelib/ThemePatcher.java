package com.zenralix.themelib;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.placement.SkinLogger;
import ads.placement.SkinPatchBase;
import ads.placement.StreamUtils;

/**
 * On enable, copies the theme file from the theme's assets into rootDir and then writes the id and
 * color mappings beside it. Returns 0 on success and -1 otherwise.
 */
public abstract class ThemePatcher extends SkinPatchBase {
	private static final String MAPPING = ".mapping"; 
	public abstract String getPatchFileName();
	public abstract Class<?> getPatchRClass();
	
	@Override
	public int onEnable(int from_version, String target_package_name) {
		SkinLogger.debug("Skin",this.getClass()+" on enable!");
		boolean isSuccess = extractThemeResFile();
        // Mappings are generated only after extraction, because the color mapping reads values
        // from the extracted file.
        if(isSuccess){
        	isSuccess = this.saveMapping(generateIdMapping(target_package_name),
        			generateColorValueMapping(target_package_name));
        }
        return isSuccess?0:-1;
	}
	
	private boolean extractThemeResFile(){
		InputStream in = null;
		OutputStream out = null;
		try {
			String patch_file = getPatchFileName();
			AssetManager assets = getThemeContext().getAssets();
			in = assets.open(patch_file);
			File res = getThemeResFile(getThemeContext(), getRootDir());
			File dir = res.getParentFile();
			if(!dir.exists()){
				if(!dir.mkdirs()) return false;
			}
			out = new FileOutputStream(res);
			StreamUtils.copy(in, out);
			SkinLogger.debug("Skin", "extract patch file success file path :"+res.getAbsolutePath());
		} 
		catch (IOException e) {
			SkinLogger.debug("Skin", "extract file fail! ",e);
			e.printStackTrace();
			return false;
		}
		finally{
			try {
				if(in != null) in.close();
				if(out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return true;
	}
	
	/**
	 * For every R inner class except color, maps the target's id for the same type and name to the
	 * theme's id. A name missing in the target gives key 0, and later puts on the same key replace
	 * earlier ones.
	 */
	private SparseArray generateIdMapping(String target_package_name){
		SkinLogger.debug("Skin", "generateIdMapping...");
		SparseArray id_mappings = new SparseArray();
		try
		{
			Class<?> r =  getPatchRClass();
			for(Class<?> typelist : r.getDeclaredClasses())
			{
				String type = typelist.getSimpleName();
				if("color".equals(type))
					continue;
				
				SkinLogger.debug("Skin", "type:"+type);
				for(Field res : typelist.getDeclaredFields())
				{
					try
					{
						String name = res.getName();
						SkinLogger.debug("Skin","     name:"+name);
						int target_id =getTargetResources().getIdentifier(name, type, target_package_name);
						int source_id=(Integer) res.get(null);
						SkinLogger.debug("Skin",String.format("     id mapping: 0x%08x => 0x%08x",target_id,source_id));
						id_mappings.put(target_id, source_id);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			SkinLogger.debug("Skin","exception:", e);
			e.printStackTrace();
		}
		
		return id_mappings;
	}
	
	
	/**
	 * Maps color values, not ids: the target's resolved color maps to the theme's color with the
	 * same name. When two target colors share a value, the last put wins.
	 */
	private SparseArray generateColorValueMapping(String target_package_name){
		SkinLogger.debug("Skin", "generateColorValueMapping...");
		SparseArray color_mappings = new SparseArray();
		File themeFile = ThemePatcher.getThemeResFile(getThemeContext(), getRootDir());
		if (themeFile.exists()) {
			try
			{
				Resources themeResources = makeThemePatchResource(themeFile);
				Class<?> r =  getPatchRClass();
				for(Class<?> typelist : r.getDeclaredClasses())
				{
					String type = typelist.getSimpleName();
					if(!"color".equals(type))
						continue;
					SkinLogger.debug("Skin","type:"+type);
					for(Field res : typelist.getDeclaredFields())
					{
						try
						{
							String name = res.getName();
							SkinLogger.debug("Skin","     name:"+name);
							int target_id =getTargetResources().getIdentifier(name, type, target_package_name);
							int source_id=(Integer) res.get(null);
							int old_color = getTargetResources().getColor(target_id);
							int new_color = themeResources.getColor(source_id);
							SkinLogger.debug("Skin",String.format("     id mapping : 0x%08x => 0x%08x || "
									+ "color value mapping: #%06X => #%06X",
									target_id,source_id,
									old_color&0xFFffff,
									new_color&0xFFffff));
							color_mappings.put(old_color, new_color);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					return color_mappings;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return color_mappings;
	}
	
	/**
	 * Builds Resources over the theme file only. It borrows the theme context's metrics and
	 * configuration so values resolve for the current device setup.
	 */
	private Resources makeThemePatchResource(File theme_patch_file) throws IllegalAccessException, 
	InstantiationException, NoSuchMethodException, InvocationTargetException{
		AssetManager am = AssetManager.class.newInstance();
		Method method = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
		method.invoke(am, theme_patch_file.getAbsolutePath());
		Resources res = getThemeContext().getResources();
		Resources theme_res = new Resources(am, res.getDisplayMetrics(), res.getConfiguration());
		return theme_res;
	}
	
	protected boolean saveMapping(SparseArray id_mappings,SparseArray color_mappings){
		boolean result;
		try {
			JSONArray json_array = new JSONArray();
			JSONObject array = new JSONObject(); 
			for(int i=0;i<id_mappings.size();i++){
				int key = id_mappings.keyAt(i);
				int value = (Integer) id_mappings.valueAt(i);
				array.put(String.valueOf(key), value);
			}
			json_array.put(array);
			JSONObject color = new JSONObject();
			for(int i=0;i<color_mappings.size();i++){
				int key = color_mappings.keyAt(i);
				int value = (Integer)color_mappings.valueAt(i);
				color.put(String.valueOf(key), value);
			}
			json_array.put(color);
			// All content is digits and JSON punctuation, so the default charset makes no
			// difference.
			byte[] mapping = json_array.toString().getBytes();
			File mapping_save_file = ThemePatcher.getThemeResMappingFile(getThemeContext(), getRootDir());
			// Writes a "_tmp" file and then renames it, so the final name appears only once the
			// whole content is written. The result is the rename outcome.
			File tmp_file = new File(mapping_save_file.getAbsolutePath()+"_tmp");
			StreamUtils.writeFile(mapping, tmp_file);
			SkinLogger.debug("Skin", "mapping file sava path = "+mapping_save_file.getAbsolutePath());
			result = tmp_file.renameTo(mapping_save_file);
		} 
		catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * The name is derived from the context's package name. Patcher and loader find the same file
	 * only when their contexts report the same package.
	 */
	public static  File getThemeResFile(Context target_app_ctx, String rootDir) {
		String filename = md5(target_app_ctx.getPackageName());
		File theme_res_file = new File(rootDir, filename);
		return theme_res_file;
	}

	public static File getThemeResMappingFile(Context target_app_ctx, String rootDir) {
		String filename = md5(target_app_ctx.getPackageName());
		filename += MAPPING;
		File theme_res_mapping= new File(rootDir, filename);
		return theme_res_mapping;
	}
	
	private static String md5(String content) {
        String mcString = "";
        try {
                // 得到一个系信息摘要器
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(content.getBytes());
                byte[] md5 = digest.digest();
                StringBuffer hexValue = new StringBuffer();

                for (int i = 0; i < md5.length; i++) {
                        // Masks the signed byte into 0..255, so byte -1 becomes 255 and appends
                        // "ff".
                        int val = md5[i] & 0xff;
                        hexValue.append(Integer.toHexString(val));
                }
                mcString = hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }

        return mcString;
}
}
