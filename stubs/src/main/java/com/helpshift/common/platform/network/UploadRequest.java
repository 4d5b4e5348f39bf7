// Stand-in for the Helpshift SDK (not served by any registry): a POST of form data with one file (data holds filePath, originalFileName, type).
package com.helpshift.common.platform.network;

import java.util.List;
import java.util.Map;

public class UploadRequest extends Request {
    public final Map<String, String> data;
    public final String mimeType;

    public UploadRequest(String url, Map<String, String> data, String mimeType, List<KeyValuePair> headers, int timeout) {
        super(Method.POST, url, headers, timeout);
        this.data = data;
        this.mimeType = mimeType;
    }
}
