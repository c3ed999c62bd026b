/*
 * Holds metadata for one uploaded image: boxed numbers for the ID, the byte size and the pixel
 * dimensions, plus strings for the name, MIME type, URL and creation time.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Photo implements Serializable{

	/**
     * 【Integer】id：图片ID
     * 【String】fileName：文件名
     * 【String】contentType：图片的MIME属性
     * 【String】contentUrl：图片的链接
     * 【Integer】size：字节数
     * 【Integer】width：图片宽度
     * 【Integer】height：图片高度
     * 【String】createdAt：创建时间
	 */
	private static final long serialVersionUID = 9077710997465847766L;
	public Integer id;
	public String fileName;
	public String contentType;
	public String contentUrl;
	public Integer size;
	public Integer width;
	public Integer height;
	public String createdAt;
	
}
