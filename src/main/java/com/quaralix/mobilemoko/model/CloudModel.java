/*
 * AsynNetworkTask.setCloudModel merges this into the request, so each field name becomes a JSON
 * key; a field left null is left out, as Gson skips nulls by default.
 */
package com.quaralix.mobilemoko.model;

import java.util.List;

/**
 * Request body for a new cloud album: {"title":..., "items":[{"type","thumb","src"}]}.
 */
public class CloudModel {

	private String title;
	private List<CloudUnit> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CloudUnit> getItems() {
		return items;
	}

	public void setItems(List<CloudUnit> items) {
		this.items = items;
	}

	/**
	 * An inner, non-static class, so each unit is made through a CloudModel instance, as in
	 * model.new CloudUnit().
	 */
	public class CloudUnit {
		private String type;
		private String thumb;
		private String src;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}
	}
}
