/*
 * Captures a text file's contents at construction time and carries them, with the path, across
 * Parcel boundaries. readFile keeps lines up to the first blank line. writeToParcel writes the
 * path and then the content, and the Parcel constructor reads them back in that same order. length
 * reports the size of the cached text rather than the file on disk.
 */
package com.velredor.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

	public final static Parcelable.Creator<ProcFile> CREATOR = new Parcelable.Creator<ProcFile>() {

		@Override
		public ProcFile createFromParcel(Parcel source) {
			return new ProcFile(source);
		}

		@Override
		public ProcFile[] newArray(int size) {
			return new ProcFile[size];
		}
	};

	public final String content;

	public static String readFile(String fileName) throws IOException {
		BufferedReader reader = null;

		try {
			StringBuilder text = new StringBuilder();
			reader = new BufferedReader(new FileReader(fileName));

			// read lines until end of file or the first blank line
			String line = reader.readLine();
			String sep = "";
			// Reading stops at end of file or at the first empty or whitespace-only line. Lines
			// are joined with "\n" and no trailing newline is added, so "a\nb\n\nc" yields "a\nb".
			while (line != null && !line.trim().equals("")) {
				text.append(sep);
				text.append(line);
				sep = "\n";
				line = reader.readLine();
			}

			return text.toString();
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	protected ProcFile(String fileName) throws IOException {
		super(fileName);

		content = readFile(fileName);
	}

	/**
	 * The read order must match writeToParcel: absolute path first, then content.
	 */
	protected ProcFile(Parcel source) {
		super(source.readString());

		content = source.readString();
	}

	@Override
	public long length() {
		// This is the character count of the cached text, not a byte count from disk.
		return content.length();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getAbsolutePath());
		dest.writeString(content);
	}

}
