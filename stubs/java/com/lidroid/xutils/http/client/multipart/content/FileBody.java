package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/** Replacement of xUtils 2's FileBody: httpmime's, under xUtils' name. */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {
	public FileBody(File file) {
		super(file);
	}
}
