package com.lidroid.xutils.http.client.multipart;

/** Replacement of xUtils 2's MultipartEntity: httpmime's, under xUtils' name. */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
