/*
 * Serializable record of one download, holding its title, URL, save path, total and current sizes,
 * state and version as public fields.
 */
package com.brilalia.cuotibang.entity;

import java.io.Serializable;

public class DownloadItemBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String title;
	public String url;
	public long total_size;
	public String save_path;
	public long current_download;
	public int state;
	public String version;
}
