/*
 * Rebuilds TTS voice library files on disk from numbered pieces stored in the app's assets.
 * SoundLibSetting lists ten fixed libraries and passes each, in array order, to MergeSoundLibs,
 * which joins that library's pieces into one .dat file under CloudTools.TTS_LIB_PATH.
 */
package com.pelvetor.comtools;

import com.pelvetor.util.SoundLib;
import android.content.Context;

import com.pelvetor.cloud.CloudTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VoiceLibTools {
	/**
	 * Deletes any old output first, so each call rewrites the file from scratch; a count of 0
	 * leaves an empty file. Pieces are appended in order 1..count, e.g. Jack with count 2 reads
	 * lib/Jack.dat1 then lib/Jack.dat2 into TTS_LIB_PATH + "/english/" + "Jack.dat".
	 */
	public static void MergeSoundLibs(Context context, SoundLib mLib)
			throws IOException {
		File mWorkingPath = new File(CloudTools.TTS_LIB_PATH + mLib.target);
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {

			}
		}
		int j;
		InputStream in;
		File outFile = new File(CloudTools.TTS_LIB_PATH + mLib.target,
				mLib.fileName + ".dat");
		if (outFile.exists()) {
			outFile.delete();
		}
		OutputStream out = new FileOutputStream(outFile);
		// 将 assets 中分片的语音库依次拼接成一个文件
		for (j = 1; j <= mLib.count; j++) {
			in = context.getAssets().open("lib/" + mLib.fileName + ".dat" + j);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
		}
		out.close();
	}

	/**
	 * An IOException from any library stops the loop, so later entries are not merged.
	 */
	public static void SoundLibSetting(Context context) throws IOException {
		SoundLib mLibs[] = new SoundLib[10];
		for (int i = 0; i < mLibs.length; i++) {
			mLibs[i] = new SoundLib();
		}
		mLibs[0].target = "/cantonese/";
		mLibs[0].fileName = "xiaowang";
		mLibs[0].count = 2;

		mLibs[1].target = "/cantonese/";
		mLibs[1].fileName = "xiaowei";
		mLibs[1].count = 2;

		mLibs[2].target = "/english/";
		mLibs[2].fileName = "Jack";
		mLibs[2].count = 2;

		mLibs[3].target = "/english/";
		mLibs[3].fileName = "Rose";
		mLibs[3].count = 2;

		mLibs[4].target = "/mandarin/";
		mLibs[4].fileName = "xiaoxu";
		// xiaoxu is split into three asset pieces, dat1 to dat3.
		mLibs[4].count = 3;

		mLibs[5].target = "/mandarin/";
		mLibs[5].fileName = "xiaoyan";
		mLibs[5].count = 2;

		mLibs[6].target = "/";
		mLibs[6].fileName = "Conv1";
		mLibs[6].count = 1;

		mLibs[7].target = "/";
		mLibs[7].fileName = "Conv2";
		mLibs[7].count = 1;

		mLibs[8].target = "/";
		mLibs[8].fileName = "EnText";
		mLibs[8].count = 3;

		mLibs[9].target = "/";
		mLibs[9].fileName = "Text";
		mLibs[9].count = 2;

		for (int i = 0; i < mLibs.length; i++) {
			MergeSoundLibs(context, mLibs[i]);
		}
	}
}
