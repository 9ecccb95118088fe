package com.dradetor.mobile.library.adhelper;

import android.content.Context;

import com.dradetor.mobile.library.adhelper.data.ADItem;
import com.dradetor.mobile.library.common.CommonFunctionCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the ad service, which is not rebuilt here. It reads the ad list shipped in assets
 * (adlist.txt, one ad a line: file;clickType;toDo;firstShow;weight), copies each listed image into
 * the private dir adTemp where ADView reads it, and serves the list to the banner.
 */
public class ADHelper {
	private static final int NORMAL_SHOW_TIME = 5;
	private final ArrayList<ADItem> allADItems = new ArrayList<ADItem>();
	private final ArrayList<Integer> percentArray = new ArrayList<Integer>();
	private boolean isReady;
	private CommonFunctionCallBack parentFunction;

	public ADHelper(Context context) {
		try {
			File adTemp = context.getDir("adTemp", Context.MODE_PRIVATE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("adlist.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(";");
				if (fields.length < 5) {
					continue;
				}
				copyAsset(context, fields[0], new File(adTemp, fields[0]));
				for (int i = 0; i < Integer.parseInt(fields[4]); i++) {
					percentArray.add(allADItems.size());
				}
				allADItems.add(new ADItem(fields[0], Integer.parseInt(fields[1]), fields[2], Integer.parseInt(fields[3])));
			}
			reader.close();
			isReady = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyAsset(Context context, String assetName, File target) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		OutputStream out = new FileOutputStream(target);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		out.close();
		in.close();
	}

	public boolean isReady() {
		return isReady;
	}

	public ArrayList<ADItem> getAllADItems() {
		return allADItems;
	}

	/** Each ad's index, repeated as many times as its weight. */
	public ArrayList<Integer> getPercentArray() {
		return percentArray;
	}

	/** The first ad with a first-show time, or -1. */
	public int getFirstShowIndex() {
		for (int i = 0; i < allADItems.size(); i++) {
			if (allADItems.get(i).getFirstShow() > 0) {
				return i;
			}
		}
		return -1;
	}

	public int getNormalShowTime() {
		return NORMAL_SHOW_TIME;
	}

	/** Keeps the banner now showing the ads. */
	public void setParentFunction(CommonFunctionCallBack parentFunction) {
		this.parentFunction = parentFunction;
	}
}
