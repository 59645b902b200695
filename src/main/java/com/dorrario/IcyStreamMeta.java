/*
 * Reads the ICY stream title once per object and splits it into artist and title. getArtist and
 * getTitle both go through getStreamTitle, which caches the first successful read and then splits
 * it at the first " - ". A read opens a new connection that asks for metadata, skips one interval
 * of audio and decodes the first metadata block.
 */
package com.dorrario;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the title a stream sends in its in-band (ICY) metadata: StreamTitle='Artist - Title'.
 */
public class IcyStreamMeta {

	protected URL streamUrl;
	private String streamTitle;

	public IcyStreamMeta(URL streamUrl) {
		this.streamUrl = streamUrl;
	}

	/** The part of StreamTitle before " - ". */
	public String getArtist() throws IOException {
		String title = getStreamTitle();
		// With "Some Artist - Some Song" the dash is at 11, so the artist is "Some Artist" and the
		// title starts at 14 with "Some Song"; with no " - " the artist is empty.
		int dash = title.indexOf(" - ");
		return dash < 0 ? "" : title.substring(0, dash);
	}

	/** The part of StreamTitle after " - ". */
	public String getTitle() throws IOException {
		String title = getStreamTitle();
		int dash = title.indexOf(" - ");
		// Without a dash the whole text counts as the title, so nothing is lost.
		return dash < 0 ? title : title.substring(dash + 3);
	}

	private String getStreamTitle() throws IOException {
		// A failed read throws and leaves this null, so the next call tries again; after one
		// success the title never changes for this object.
		if (streamTitle == null) {
			streamTitle = readStreamTitle();
		}
		return streamTitle;
	}

	private String readStreamTitle() throws IOException {
		URLConnection con = streamUrl.openConnection();
		con.setRequestProperty("Icy-MetaData", "1");
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		String metaInt = con.getHeaderField("icy-metaint");
		DataInputStream in = new DataInputStream(con.getInputStream());
		try {
			if (metaInt == null) {
				throw new IOException("The stream sends no metadata");
			}
			// Audio bytes come first, then one length byte counting 16-byte units of metadata.
			in.readFully(new byte[Integer.parseInt(metaInt.trim())]);
			// A length byte of 2 gives a 32-byte block; a 0 gives an empty block, which then fails
			// the StreamTitle check below.
			byte[] block = new byte[in.readUnsignedByte() * 16];
			in.readFully(block);
			String meta = new String(block, "UTF-8");
			int start = meta.indexOf("StreamTitle='");
			// Searching from start finds the closing quote of this title; when start is -1 the
			// search runs from 0, and the check below still throws.
			int end = meta.indexOf("';", start);
			if (start < 0 || end < 0) {
				throw new IOException("No StreamTitle in " + meta.trim());
			}
			return meta.substring(start + "StreamTitle='".length(), end);
		} finally {
			in.close();
		}
	}
}
