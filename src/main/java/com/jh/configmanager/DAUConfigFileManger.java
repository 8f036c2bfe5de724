/*
 * Chooses the ad configuration text: either a copy in the app's files directory, which
 * modifyNetConfig can replace, or a country-specific asset bundled with the app. getConfigContant
 * reads the stored AdzConfig.json only when it exists and its recorded MD5 matches; otherwise it
 * copies an asset there first. The text passes through getDecryptConfig. The stored copy beats the
 * asset only after the first launch, and only when its appId matches and it mentions "country".
 * modifyNetConfig writes a temp file, keeps the old file as a backup, renames the temp into place
 * and records the MD5 in shared preferences.
 */
package com.jh.configmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jh.manager.AdapterRegistry;
import com.jh.utils.LogUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CryptoUtil;
import com.weltaria.common.utils.Md5Util;

import gson.config.bean.local.AdzConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

@Keep
public class DAUConfigFileManger {
	public static final String JSON_NAME = ".json";
	/**
	 * Country assets are named ADZ_CONFIG + upper-case country + JSON_NAME, so country "us" gives
	 * "AdzConfig_US.json"; the OTHER and CN files are the fallbacks.
	 */
	public static final String ADZ_CONFIG = "AdzConfig_";
	public static final String ADZ_CONFIG_FILE = "AdzConfig.json";
	public static final String ADZ_CONFIG_FILE_CN = "AdzConfig_CN.json";
	public static final String ADZ_CONFIG_FILE_OTHER = "AdzConfig_OTHER.json";
	public static final String ADZ_CONFIG_FILE_TEMP = "AdzConfigtemp.json";
	public static final String ADZ_CONFIG_FILE_BK = "AdzConfigbk.json";
	private static final String ADZ_CONFIG_FILE_MD5KEY = "ADZ_CONFIG_FILE_MD5";
	private static DAUConfigFileManger instance;
	private static String API_KEY = "YOUR_CONFIG_KEY";
	/**
	 * Set the first time getConfigContant takes the first-launch branch, so that branch is taken
	 * at most once per instance.
	 */
	private boolean firstLauncherAsset = false;
	/**
	 * Lazily created singleton; the second null check inside the lock stops two threads from each
	 * creating an instance.
	 */
	public static DAUConfigFileManger getInstance(){
		if(instance == null){
			synchronized (DAUConfigFileManger.class) {
				if(instance == null){
					instance = new DAUConfigFileManger();
				}
			}
		}
		return instance;
	}
	
	private DAUConfigFileManger(){
		
	}

	/**
	 * Tries the named asset, then OTHER, then CN, and decrypts the first non-empty one; if all are
	 * empty, the empty text goes through getDecryptConfig, which returns it unchanged.
	 */
	private String readAsset(Context context,String fileName){
		String country = getCountryAsset(context,fileName);
		if(!TextUtils.isEmpty(country)){
			LogUtil.LogDForConfig("readAsset fileName:"+fileName);
			return getDecryptConfig(country);
		}

		country = getCountryAsset(context,ADZ_CONFIG_FILE_OTHER);
		if(!TextUtils.isEmpty(country)){
			LogUtil.LogDForConfig("readAsset OTHER :");
			return getDecryptConfig(country);
		}

		country = getCountryAsset(context,ADZ_CONFIG_FILE_CN);
		if(!TextUtils.isEmpty(country)){
			LogUtil.LogDForConfig("readAsset CN :");
			return getDecryptConfig(country);
		}
		LogUtil.LogDForConfig("readAsset 失败 :");
		return getDecryptConfig(country);
	}
	/**
	 * Lines are joined with no separator; on an IOException, whatever was read so far is returned,
	 * which is empty when the asset could not be opened.
	 */
	private String getCountryAsset(Context context,String fileName) {
		StringBuilder countryAsset = new StringBuilder();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));

			String line ;
			while ((line = bf.readLine()) != null){
				countryAsset.append(line);
			}
			bf.close();

		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.LogDForConfig(String.format("%s:getCountryAsset失败",fileName));
		}
		return countryAsset.toString();
	}

	/**
	 * Returns null for empty input, for text Gson cannot parse, or for a config whose appId is
	 * empty.
	 */
	private String getAppid(String asset){
		String appid = null;
		if(asset != null && asset.length() != 0){
			AdzConfig  adzConfig = null ;
			try{
				adzConfig = new Gson().fromJson(asset, AdzConfig.class);
			}catch (Exception e){
				LogUtil.LogDForConfig("Exception e : "+asset);
			}
			if(adzConfig != null){
				if(!TextUtils.isEmpty(adzConfig.getAppId())){
					appid = adzConfig.getAppId();
					LogUtil.LogDForConfig("getAppid appid : "+adzConfig.getAppId());
				}
			}
		}
		return appid;
	}

	public String getConfigContant(Context context){
		//读取的配置
		String netConfig = "";
		String controlVersion = "";
		String fileName = ADZ_CONFIG_FILE;
		String country = UserApp.getOsCountryCode(context);
		LogUtil.LogDForConfig("readAssetConfig country :"+country);
		String countryAssetName = ADZ_CONFIG + country.toUpperCase() + JSON_NAME;
		// When the file is missing or its MD5 does not match, readAssetConfig is used; it copies
		// an asset to that same path only when no file is there, and then reads that path either
		// way.
		if (existNetConfig(context) && configFileMd5IsEqual(context)) {
			// 如果网络配置存在
			netConfig = readConfigContant(new File(context.getFilesDir(), fileName));
		} else {
			// 如果不存在 读Assets的网络配置
			netConfig = readAssetConfig(context,fileName,countryAssetName);
		}
		// Decrypted after either branch; plain JSON containing "appId" comes back unchanged.
		netConfig = getDecryptConfig(netConfig);
		controlVersion = countryAssetName;

		//获取 assest配置
		String asset = readAsset(context,controlVersion);
		int launcherCount = BaseActivityHelper.getUserLauncherCount();
		LogUtil.LogDForConfig("readAssetConfig launcherCount :"+launcherCount);
		// On the first launch (count 0 or 1), the bundled asset is returned once per instance;
		// later calls go on to compare the two configs.
		if(launcherCount <= 1 && !firstLauncherAsset){
			LogUtil.LogDForConfig("readAssetConfig 版本升级 :");
			firstLauncherAsset = true;
			return asset;
		}

		//判断appid是否一样
		boolean isAppIdEqual = TextUtils.equals(getAppid(asset),getAppid(netConfig));
		if(isAppIdEqual && hasCountry(netConfig)){
			return netConfig;
		}
		return asset;
	}
	private boolean hasCountry(String config){
		return config != null && config.contains("country");
	}

	public boolean existNetConfig(Context context) {
		File outFile = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
		if (outFile.exists()) {
			return true;
		}
		return false;
	}

	public boolean modifyNetConfig(Context context, String content) {
		File outFile = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
		File outTempFile = new File(context.getFilesDir(), ADZ_CONFIG_FILE_TEMP);
		// New content goes to the temp file first, so a failed write leaves AdzConfig.json
		// untouched.
		boolean result = writeConfigContant(context, outTempFile, content);
		if (result) {
			// 备份原来的
			outFile.renameTo(new File(context.getFilesDir(), ADZ_CONFIG_FILE_BK));
			// 用最新的配置覆盖原有的
			outTempFile.renameTo(outFile);
			// The recorded value lets configFileMd5IsEqual accept this file on later reads.
			saveConfigMd5(context, outFile.getAbsolutePath());
			return true;
		} else {
			LogUtil.LogE("写入失败");
		}
		return false;
	}

	public boolean writeConfigContant(Context context, File outFile, String content) {
		// Null content counts as success, and nothing is written.
		if (content == null) {
			return true;
		}

		try {
			// The writer replaces what a leftover temp file holds.
			BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
			out.write(content);
			out.newLine();
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}

	private String readConfigContant(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = "";
			StringBuffer buffer = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed and joined without separators; any exception, such as a
				// missing file, returns null.
				buffer.append(line.trim().replaceAll("\r|\n", ""));
			}
			reader.close();
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies only when the target file is absent, trying the country asset, then OTHER, then CN;
	 * the target is read afterwards in every case, so if every copy failed and no file exists the
	 * result is null.
	 */
	private String readAssetConfig(Context context, String outFileName, String assetsFileName) {
		// 先检测有没有
		File outFile = new File(context.getFilesDir(), outFileName);
		LogUtil.LogDForConfig("readAssetConfig outFile.exists():"+outFile.exists());
		if (!outFile.exists()) {
			if(copyAssets(context, assetsFileName, outFile)){
				LogUtil.LogDForConfig("readAssetConfig assetsFileName:"+assetsFileName);
			} else if(copyAssets(context, ADZ_CONFIG_FILE_OTHER, outFile)){
				LogUtil.LogDForConfig("readAssetConfig copy OTHER :");
			} else if(copyAssets(context, ADZ_CONFIG_FILE_CN, outFile)){
				LogUtil.LogDForConfig("readAssetConfig copy CN :");
			} else {
				LogUtil.LogDForConfig("readAssetConfig copy 失败 :");
			}
		}
		return readConfigContant(outFile);
	}

	private boolean copyAssets(Context context, String assetsFileName, File outFile) {
		AssetManager assetManager = context.getAssets();
		InputStream is;
		try {
			is = assetManager.open(assetsFileName);
			OutputStream os = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			is.close();
			os.flush();
			os.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.LogDForConfig(String.format("%s:Copy失败",assetsFileName));
		}
		return false;
	}


	public boolean saveConfigMd5(Context context, String outPath) {
		try {
			// Stores whatever Md5Util.md5 returns for outPath under ADZ_CONFIG_FILE_MD5KEY;
			// configFileMd5IsEqual calls it with the same path to compare.
			String md5String = Md5Util.md5(outPath);
			UserApp.setSharePrefParamValue(context, ADZ_CONFIG_FILE_MD5KEY, md5String);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean configFileMd5IsEqual(Context context) {
		String path = context.getFilesDir().getAbsolutePath() + File.separator + ADZ_CONFIG_FILE;
		String nowMd5 = null;
		try {
			nowMd5 = Md5Util.md5(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String md5 = UserApp.getSharePrefParamValue(context, ADZ_CONFIG_FILE_MD5KEY, null);
		// False if either value is missing, including before any MD5 was ever saved, which sends
		// getConfigContant to readAssetConfig.
		if (nowMd5 != null && md5 != null) {
			if (nowMd5.equals(md5)) {
				return true;
			}
		}
		return false;
	}

	public String getDecryptConfig(String data) {
		String result = data;

		// Empty or null input, and any decryption error, return the input unchanged.
		try {
			// 是json的话就不解码
			if (!TextUtils.isEmpty(data) && !data.contains("appId")) {
				result = CryptoUtil.decrypt(data, API_KEY, null);
			}
		} catch (Exception e) {
			LogUtil.LogDForConfig("getDecryptConfig e : "+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public static String getAdzConfigAppId(Context context) {
		String result = "";
		if (!TextUtils.isEmpty(AdapterRegistry.getInstance().appId)) {
			result = AdapterRegistry.getInstance().appId;
			return result;
		}

		// Falls back to readAsset with an empty name and takes the appId from whichever text that
		// chain yields; the result may be null.
		String config = DAUConfigFileManger.getInstance().readAsset(context, "");
		result = DAUConfigFileManger.getInstance().getAppid(config);
		return result;
	}
}
