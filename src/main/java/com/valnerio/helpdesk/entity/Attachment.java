/*
 * Serializable attachment record, such as an image or video, holding its URL, file name, size,
 * content type, duration and pixel size. The transient fields (photo flag, local path,
 * original-image flag) are left out of Java serialization and live only on the in-memory object.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 附件，例如图片，视频等等
 */
public class Attachment implements Serializable {
    public String contentUrl;
    public String fileName;
    public Long size;
    public Integer audioTime;
    public String contentType;
    public String createdAt;
    public Integer width;
    public Integer height;
    public Integer id;
    public transient boolean formPhoto;
    public transient String localUrl;
    public transient Boolean isOriginalImg; // 是否原图 false：压缩图
    private static final long serialVersionUID = 3262743027878883039L;

}
