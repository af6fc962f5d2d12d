package com.syvimex.OHA.WebCtrl;

import android.content.Context;

import com.syvimex.OHA.log.LogUtil;
import com.syvimex.OHA.utility.UrlUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 웹 페이지의 config.js 읽기 <br/>
 * config.js holds the page's version as <code>var config = {"version": "1.0.0"};</code>
 */
class WebConfig {

    /** The contents of a config.js. */
    static class Metadata {
        String version;
    }

    private static final int TIMEOUT_MS = 5000;

    Context context = null;
    String fileName = "config.js";

    public WebConfig(Context _context) {
        context = _context;
    }

    /**
     * @param strUrl   the page the file belongs to; readMetadata is given it again
     * @param fileName the file beside the page
     */
    public WebConfig(Context _context, String strUrl, String fileName) {
        this(_context);
        this.fileName = fileName;
    }

    /**
     * Reads the file beside the page: from the cached copy when fromCache is true, else from the
     * page's folder on its server. Returns null when the file can't be read or holds no version.
     */
    Metadata readMetadata(String strUrl, boolean fromCache) {
        String strFolder = UrlUtil.normalize(strUrl);
        try {
            InputStream in;
            if (fromCache) {
                String strPath = new WebCacheManager(context).getCachePath(strFolder, true, true);
                in = new FileInputStream(new File(strPath, fileName));
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(strFolder + "/" + fileName).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                in = conn.getInputStream();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (in) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
            String text = out.toString("UTF-8");
            JSONObject json = new JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1));
            if (!json.has("version")) {
                return null;
            }
            Metadata md = new Metadata();
            md.version = json.getString("version");
            return md;
        } catch (Exception ex) {
            LogUtil.error("readMetadata " + strFolder + "/" + fileName + " Exception:" + ex.toString());
            return null;
        }
    }
}
