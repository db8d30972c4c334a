package com.zenralix.themelib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * Base for theme code attached to one host activity. It is a ContextWrapper over the theme
 * context, so its own resources come from the theme. Views and target resources come from
 * mTargetActivity. The lifecycle methods are empty hooks that ThemeLoader calls.
 */
public abstract class ThemeActivity extends ContextWrapper {
	protected final Activity mTargetActivity;
	
	public ThemeActivity(Context themeContext, Activity target) {
		super(themeContext);
		mTargetActivity = target;
	}
	
	public void onCreate(Bundle savedInstanceState) {
	}
	
	protected void onStart() {
	}
	
	protected void onRestart()
	{
		
	}
	
	public void onResume() {
	}
	
	protected void onPause() {
	}
	
	protected void onStop() {
		
	}

	protected void onDestroy() {
	}
	
	@SuppressWarnings("unchecked")
	@Deprecated
	public final <V> V findViewById(int id) {
		return (V) mTargetActivity.findViewById(id);
	}
	
	@Deprecated
	public final <V> V findViewByIdName(String idName){
		return findViewById(findTargetTypedId(idName, ResType.id));
	}
	
	public final <V> V findTargetViewById(int id) {
		return findViewById(id);
	}
	
	public final <V> V findTargetViewByIdName(String idName){
		return findViewByIdName(idName);
	}
	
	public final int getTargetColor(String resName){
		int id = findTargetTypedId(resName, ResType.color);
		return mTargetActivity.getResources().getColor(id);
	}
	
	public final Drawable getTargetDrawable(String resName){
		int id = findTargetTypedId(resName, ResType.drawable);
		return mTargetActivity.getResources().getDrawable(id);
	}
	
	public final String getTargetString(String resName){
		int id = findTargetTypedId(resName, ResType.string);
		return mTargetActivity.getResources().getString(id);
	}
	
	
	
	
	/**
	 * Looks the name up in the target package. getIdentifier returns 0 when there is no match, and
	 * callers pass that 0 on unchanged.
	 */
	protected final int findTargetTypedId(String resName, ResType type) {
		String defType = type.name();
		String defPackage = mTargetActivity.getPackageName();
		Resources res = mTargetActivity.getResources();
		return res.getIdentifier(resName, defType, defPackage);
	}
	
	/**
	 * Constant names are passed verbatim as resource type strings, so they must stay spelled
	 * exactly as the platform's lowercase type names.
	 */
	public enum ResType {
		id,
		anim,
		attr,
		bool,
		color,
		dimen,
		string,
		integer,
		layout,
		style,
		styleable,
		drawable
	}
}
