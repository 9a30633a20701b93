/*
 * Bundles a revision reference (account, file and revision strings), a metadata map, a
 * request-metadata map and a thumbnail set with its generation type. The String constructor fills
 * every part with sample values. The other constructors store what they are given or leave the
 * fields null for the setters.
 */
package com.fenlerel.connect.common.files;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AutoMetaAndThumbs {
	private Revision revision;
	private Map<String, String> metadata;
	private Map<String, String> requestMetadata;
	private Thumbs thumbs;

	public AutoMetaAndThumbs() {
	}

	public AutoMetaAndThumbs(Revision revision, Map<String, String> metadata,
			Map<String, String> requestMetadata, Thumbs thumbs) {
		this.revision = revision;
		this.metadata = metadata;
		this.requestMetadata = requestMetadata;
		this.thumbs = thumbs;
	}

	/**
	 * The name argument is never used. The Revision gets three fresh random UUIDs, and the maps
	 * and thumb list hold fixed sample entries, so two objects built this way differ only in their
	 * revision ids.
	 */
	public AutoMetaAndThumbs(String name) {
		this.revision = new Revision(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
				UUID.randomUUID().toString());
		// Double-brace initialisation makes each map an anonymous HashMap subclass that also holds
		// a reference to this object, so its runtime class is not HashMap itself.
		this.metadata = new HashMap<String, String>() {
			{
				put("a", "b");
				put("c", "d");
			}
		};
		this.requestMetadata = new HashMap<String, String>() {
			{
				put("k1", "a");
				put("k2", "b");
			}
		};

		// Arrays.asList gives a fixed-size list: adding or removing thumb names throws
		// UnsupportedOperationException, while replacing the list through setThumbs works.
		this.thumbs = new Thumbs(ThumbGenType.auto, Arrays.asList("autoThumb", "autoThumb1280"));
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public Map<String, String> getRequestMetadata() {
		return requestMetadata;
	}

	public Revision getRevision() {
		return revision;
	}

	public Thumbs getThumbs() {
		return thumbs;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public void setRequestMetadata(Map<String, String> requestMetadata) {
		this.requestMetadata = requestMetadata;
	}

	public void setRevision(Revision revision) {
		this.revision = revision;
	}

	public void setThumbs(Thumbs thumbs) {
		this.thumbs = thumbs;
	}

	/**
	 * Thumbnail generation mode; the sample constructor uses auto.
	 */
	public enum ThumbGenType {
		no,
		self,
		auto
	}

	public static class Revision {
		private String account;
		private String file;
		private String revision;

		public Revision() {
		}

		public Revision(String account, String file, String revision) {
			this.account = account;
			this.file = file;
			this.revision = revision;
		}

		public String getAccount() {
			return account;
		}

		public String getFile() {
			return file;
		}

		public String getRevision() {
			return revision;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setFile(String file) {
			this.file = file;
		}

		public void setRevision(String revision) {
			this.revision = revision;
		}
	}

	public static class Thumbs {
		private ThumbGenType thumbGenType;
		private List<String> thumbs;

		public Thumbs() {
		}

		public Thumbs(ThumbGenType thumbGenType, List<String> thumbs) {
			this.thumbGenType = thumbGenType;
			this.thumbs = thumbs;
		}

		public ThumbGenType getThumbGenType() {
			return thumbGenType;
		}

		public List<String> getThumbs() {
			return thumbs;
		}

		public void setThumbGenType(ThumbGenType thumbGenType) {
			this.thumbGenType = thumbGenType;
		}

		public void setThumbs(List<String> thumbs) {
			this.thumbs = thumbs;
		}
	}
}
