/*
 * Keeps two comma-separated lists of package names in files under the app's private "apprecommend"
 * directory: myPackages holds apps downloaded through the recommender but not yet installed, and
 * installedPackages holds apps installed afterwards. addNewPackage adds a name to the pending list
 * unless it is already in either list, and packageInstalled moves a name from pending to
 * installed. Every call reads or rewrites a whole file, so the sets the getters return are
 * snapshots and must be saved back to persist changes.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dallazo.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 
 * ClassName: PackageInstalledManager
 * @Description: 应用安装管理器
 */
public class PackageInstalledManager {

	private static PackageInstalledManager instance;
	
	private Context mContext;
	
	private PackageInstalledReceiver packageInstalledReceiver;
	
	private PackageInstalledManager(Context context){
		mContext = context;
	}
	
	/**
	 * 
	 * @Description: 获取单例
	 * @param context 上下文
	 * @return 应用安装管理器对象
	 */
	public static PackageInstalledManager getInstance(Context context) {
		// The first context passed is kept for all later calls.
		if (instance == null) {
			instance = new PackageInstalledManager(context);
		}
		return instance;
	}
	
	public void registerPackageInstalledReceiver(){
		packageInstalledReceiver = new PackageInstalledReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// The package-added broadcast carries a "package:" data URI, and a filter without a
		// matching data scheme would not receive it.
		intentFilter.addDataScheme("package");
		mContext.registerReceiver(packageInstalledReceiver, intentFilter);
	}
	
	public void unRegisterPackageInstalledReceiver(){
		mContext.unregisterReceiver(packageInstalledReceiver);
	}
	
	/**
	 * @Description: 获取已安装应用列表
	 */
	public HashSet<String> getInstalledPackages(){
		HashSet<String> packageNames = new HashSet<String>();
		File directory = mContext.getDir("apprecommend", Context.MODE_PRIVATE);
		String installedPackagePath = directory.getAbsolutePath() + File.separator + "installedPackages.txt";
		String installedPackageValues = FileUtil.readFile(installedPackagePath);
		// A missing or empty file gives an empty set.
		if(installedPackageValues == null || installedPackageValues.length() == 0){
			return packageNames;
		}
		// For example, "a.b,c.d" gives {"a.b", "c.d"}, and a repeated name collapses to one entry.
		String[] packages = installedPackageValues.split(",");
		for (String packageName : packages) {
			packageNames.add(packageName);
		}
		return packageNames;
	}
	
	/**
	 * @Description: 获取由该SDK推荐的应用列表
	 */
	public HashSet<String> getMyPackages(){
		HashSet<String> packageNames = new HashSet<String>();
		File directory = mContext.getDir("apprecommend", Context.MODE_PRIVATE);
		String myPackagePath = directory.getAbsolutePath() + File.separator + "myPackages.txt";
		String myPackageValues = FileUtil.readFile(myPackagePath);
		if(myPackageValues == null || myPackageValues.length() == 0){
			return packageNames;
		}
		String[] packages = myPackageValues.split(",");
		for (String packageName : packages) {
			packageNames.add(packageName);
		}
		return packageNames;
	}
	
	/**
	 * @Description: 添加需要安装的应用
	 * @param packageName 应用包名
	 */
	public void addNewPackage(String packageName){
		if(packageName == null){
			return;
		}
		HashSet<String> installedPackages = getInstalledPackages();
		// An app already in the installed list is not tracked again, so reinstalling it later
		// triggers nothing in PackageInstalledReceiver.
		if(installedPackages.contains(packageName)){
			return;
		}
		HashSet<String> myPackages = getMyPackages();
		if( myPackages.contains(packageName)){
			return;
		} else {
			myPackages.add(packageName);
			saveMyPackages(myPackages);
		}
	}
	
	/**
	 * @Description: 安装完成后将其从未安装应用列表移到已安装应用列表
	 * @param myPackages 未安装应用列表
	 * @param packageName 安装完成的应用包名
	 */
	public void packageInstalled(HashSet<String> myPackages, String packageName){
		if(packageName == null){
			return;
		}
		// This mutates the caller's set and then writes it back as the new pending list.
		myPackages.remove(packageName);
		saveMyPackages(myPackages);
		HashSet<String> installedPackages = getInstalledPackages();
		if(!installedPackages.contains(packageName)){
			installedPackages.add(packageName);
			saveInstalledPackages(installedPackages);
		}
	}
	
	public void saveInstalledPackages(HashSet<String> packages){
		Iterator<String> iter = packages.iterator();
		String values = "";
		while (iter.hasNext()) {
			String packageName = iter.next();
			// This builds ",a,b", and the substring below drops the leading comma to give "a,b".
			// An empty set writes an empty string, and the order follows HashSet iteration.
			values += "," + packageName;
		}
		if(values.length() > 0){
			values = values.substring(1);
		}
		File directory = mContext.getDir("apprecommend", Context.MODE_PRIVATE);
		String installedPackagePath = directory.getAbsolutePath() + File.separator + "installedPackages.txt";
		FileUtil.writeToFile(installedPackagePath, values, false);
	}

	/**
	 * The format must match the split in getMyPackages: names joined by commas with no spaces.
	 */
	public void saveMyPackages(HashSet<String> packages){
		Iterator<String> iter = packages.iterator();
		String values = "";
		while (iter.hasNext()) {
			String packageName = iter.next();
			values += "," + packageName;
		}
		if(values.length() > 0){
			values = values.substring(1);
		}
		File directory = mContext.getDir("apprecommend", Context.MODE_PRIVATE);
		String myPackagePath = directory.getAbsolutePath() + File.separator + "myPackages.txt";
		FileUtil.writeToFile(myPackagePath, values, false);
	}
}
