/*
 * Runs one HTTP call as a Task: execute() picks get or post on the shared HttpEnv utility by the
 * method string and returns whatever that call returns, or null for an unsupported method. Callers
 * fill the public fields first, while url and params are package-private and so are set from
 * within this package.
 */
package com.efs.sdk.base.core.util.http;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.Task;
import com.efs.sdk.base.http.HttpEnv;

import java.io.File;
import java.util.Map;

public final class HttpRequest implements Task {
    public byte[] data;
    public File file;
    public String method;
    public boolean asFile = false;
    public Map<String, String> headers;
    String url;
    Map<String, String> params;

    @Override
    public final Object execute() {
        String method = this.method;
        int methodIndex = -1;
        // The hash cases only prefilter and the equals check decides, so matching is exact and
        // case-sensitive: "GET" falls through to the default branch.
        switch (method.hashCode()) {
            case 102230:
                if (method.equals("get")) {
                    methodIndex = 0;
                    break;
                }
                break;
            case 3446944:
                if (method.equals("post")) {
                    methodIndex = 1;
                    break;
                }
                break;
        }
        switch (methodIndex) {
            case 0:
                return HttpEnv.getInstance().getHttpUtil().get(this.url, this.params);
            case 1:
                // A missing or empty byte body means file is passed instead; otherwise asFile
                // chooses between sending the bytes as a file upload or as a plain body.
                if (this.data == null || this.data.length <= 0) {
                    return HttpEnv.getInstance().getHttpUtil().post(this.url, this.params, this.file);
                } else if (this.asFile) {
                    return HttpEnv.getInstance().getHttpUtil().postAsFile(this.url, this.params, this.data);
                } else {
                    return HttpEnv.getInstance().getHttpUtil().post(this.url, this.params, this.data);
                }
            default:
                Log.e("efs.util.http", "request not support method '" + this.method + "'");
                return null;
        }
    }
}
