/*
 * Keeps an on-device copy of web pages for three URL keywords (omass, opower, osensor) under the
 * app files directory, and uses version metadata to decide whether that copy is current. Each
 * keyword maps to a current-cache folder, a previous-cache folder and a bundled asset folder under
 * html/Background, and the path helpers pick the folder from the first keyword found in the URL.
 * checkVersion drives the flow: it compares the server version with the cached one, fills an empty
 * cache by restoring the previous folder or copying the bundled assets, and on a mismatch moves
 * the current folder aside as the previous one. The only shared state is the Context, which
 * supplies the files directory and the AssetManager.
 */
package com.syvimex.OHA.WebCtrl;

import android.content.Context;
import android.content.res.AssetManager;

import com.syvimex.OHA.log.LogUtil;
import com.syvimex.OHA.utility.UrlUtil;
import com.syvimex.home.HomeSettings;
import com.syvimex.oha_api.API.OhaOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class WebCacheManager {
    
    /**
     * Every path and asset method reads the files directory or AssetManager from this.
     */
    Context context = null;
    public WebCacheManager(Context _context){
        context = _context;
    }

    /**
     * 폴더 삭제 함수
     * @param oDir
     * @return
     */
    private boolean deleteRecursive(File oDir) {
        // Returns false for a missing path; children are deleted depth-first so each directory is
        // already empty when delete is called on it, and the result reflects only the top-level
        // delete.
        if (!oDir.exists())
            return false;

        if (oDir.isDirectory()) {
            for (File child : oDir.listFiles())
                deleteRecursive(child);
        }
        return oDir.delete();
    }

    boolean isCached(String url) {

        String strCurLocalHtmlPath = getCachePath(url, true, false);

        File curFile = new File(strCurLocalHtmlPath);
        if(curFile.exists()){
            return true;
        }
        return false;
    }

    boolean checkVersion(String strURL) throws Exception{

        String strNetVer = null;
        String strCacheVer = null;
        
        LogUtil.debug("ChkVersion cp0") ;
        // getNetVersion returns null instead of throwing on failure; the null check further down
        // turns that into an exception.
        strNetVer = getNetVersion(strURL);
        LogUtil.debug("ChkVersion cp1") ;
        strCacheVer = getCacheVersion(strURL);
        LogUtil.debug("ChkVersion cp2") ;
        // strCacheVer 여기서 null일 수 있음
        if(strCacheVer == null){
            // No cached metadata: moving the previous folder back into place is tried first, and
            // the bundled assets are copied only when no previous folder exists.
            LogUtil.error("ChkVersion strCacheVer=null RestoreFromPrev start") ;
            //최초 실행시 Asset에서 카피해와야함.
            if(!restorePrevious(strURL)) {
                LogUtil.error("ChkVersion strCacheVer RestoreFromPrev done ") ;
                copySourceToCache(strURL) ;
            }

            LogUtil.error("ChkVersion strCacheVer=null") ;
            // Both versions are read again because the cache has just been replaced; a failure
            // here ends the check with false rather than an exception.
            try {
                LogUtil.debug("ChkVersion cp0.0") ;
                strNetVer = getNetVersion(strURL);
                LogUtil.debug("ChkVersion cp1.0") ;
                strCacheVer = getCacheVersion(strURL);
                LogUtil.debug("ChkVersion cp2.0") ;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                LogUtil.error("ChkVersion ChkSameVersion=Exception ="+ex.toString()) ;
                return false ;
            }

        }
        // A null server version is reported by throwing, not by returning false.
        if(strNetVer == null){
            LogUtil.error("ChkVersion strNetVer=null") ;
            throw new Exception("net version is null");
        }
        LogUtil.debug("ChkVersion cp3") ;
        // Versions are compared as plain strings, so 1.0 and 1.0.0 differ; strCacheVer may still
        // be null here and then never equals a non-null server version.
        if(strNetVer.equals(strCacheVer)){
            // 버전이 같으므로 현재 캐시넣고 굳이 최근 캐쉬를 옮기지는 않는다.
            LogUtil.debug("ChkVersion cp4") ;
            return true;
        }
        LogUtil.debug("ChkVersion cp5") ;
        // On mismatch the current folder is renamed to the previous-cache path, so after a
        // successful rename the current-cache path no longer exists; false tells the caller the
        // content is out of date.
        backupToPrevious(strURL);
        return false;
    }

    /**
     * BackgroundDir로부터 현재 버전 할당
     * @param strURL
     */
    void copySourceToCache(String strURL){
        AssetManager assetManager = context.getAssets();
        LogUtil.debug("CopySourceToCurCache cp0:" + strURL);
        String strBackgroundDirName = getBackgroundDir(strURL);
        LogUtil.debug("CopySourceToCurCache cp0.0:" + strBackgroundDirName);
        LogUtil.debug("CopySourceToCurCache cp0.1:" + strURL);
        String strSourceUrl = UrlUtil.normalize(strURL);
        String strFilePath = getCachePath(strSourceUrl, true, true) ;
        LogUtil.debug("CopySourceToCurCache files.out strFilePath:" + strFilePath) ;
        try {
            // Copy errors are logged and not rethrown, so a partial copy can remain and
            // checkVersion still goes on to read the versions again.
            copyAssetDir(getBackgroundDir(strSourceUrl), strFilePath);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            LogUtil.error("CopySourceToCurCache Exception:" + ex.toString()) ;
        }
    }

    /**
     * 캐시 버전 가져오기
     * @return
     */
    String getCacheVersion(String strUrl){

        // Reads the cached copy's metadata through WebConfig with the flag set to true; a missing
        // metadata object gives null, which checkVersion treats as an empty cache.
        WebConfig webConfig = new WebConfig(this.context) ;
        WebConfig.Metadata tmpMd = webConfig.readMetadata(strUrl, true) ;
        if(tmpMd == null){
            return null;
        }
        String retStrVersion = tmpMd.version ;
        LogUtil.debug("GetCacheVersion = " + retStrVersion) ;
        return retStrVersion;


    }

    /**
     * 서버 버전 가져오기
     * @return
     */
    String getNetVersion(String strUrl){
        LogUtil.debug("GetNetVersion _strUrl= "+strUrl) ;
        String retStrVersion = null ;
        // This WebConfig is built with the URL and the config.js name and read with the flag set
        // to false; any exception is logged and yields null.
        WebConfig webConfig = new WebConfig(this.context,strUrl,"config.js") ;
        try {
            WebConfig.Metadata tmpMd = webConfig.readMetadata(strUrl, false) ;
            if(tmpMd == null){
                return null;
            }
            retStrVersion = tmpMd.version ;
            LogUtil.debug("GetNetVersion = " + retStrVersion) ;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            LogUtil.error("GetNetVersion Exception= "+ex.toString()) ;
        }

        return retStrVersion;


    }

    /**
     * 백그라운드 이전 파일을 현파일로 전환
     *
     * @param strURL
     * @return
     */
    public boolean restorePrevious(String strURL) {
        final String CN = "Official.RestoreFromPrev";

        File _prevPage = new File(getPrevCachePath(strURL));
        File _curPage = new File(getCachePath(strURL, true, false));

        // Only acts when a previous folder exists: the current path is either created or emptied
        // by deletion before the rename, and the returned true depends only on the previous folder
        // existing, not on the result of renameTo.
        if (_prevPage.exists()) {

            if(!_curPage.exists()) {
                LogUtil.debug(CN + " _curPage  does not exist:" + _prevPage.getAbsolutePath());
                _curPage.mkdirs();
            }
            else{
                LogUtil.debug(CN + ", _curPage  exists:" + _curPage.getAbsolutePath());
                deleteRecursive(_curPage);
            }

            _prevPage.renameTo(_curPage);
            return true;
        }
        return false;
    }


    /**
     * 스트링 뒤쪽 미지막 글자가 '/'인지 체크하여 없을시 붙여서 반환한다.
     * @param original
     * @return
     */
    public String withTrailingSlash(String original) {
        // original must be non-empty, because charAt(length - 1) throws on an empty string; html/a
        // becomes html/a/, and html/a/ is returned unchanged.
        if (original.charAt(original.length() - 1) != '/') {
            // Append the missing character
             original +=  "/";
        }

        return original;
    }


    /**
     * 웹뷰에서 사용되는 DB에 접근하지 않는 특정 url 체크
     * @param url
     * @return
     */
    boolean isOfficialUrl(String url){
        // 오피셜이면 true
        boolean bIsOfficial = false ;
        // indexOf(url) == 0 holds when url is a leading part of one of the three fixed addresses,
        // so the full address and any prefix of it, such as the host alone, both match.
        if ("http://www.company.example/omass/index.html".indexOf(url) == 0 ||
                "http://www.company.example/opower/index.html".indexOf(url) == 0 ||
                "http://www.company.example/osensor/index.html".indexOf(url) == 0
        ){
            bIsOfficial  = true ;
        }
        // With the HomeSettings.CASH flag on, any other URL also counts as official when its
        // keyword's current-cache folder exists, as checked by isCached.
        if(HomeSettings.CASH == true && bIsOfficial==false){
            LogUtil.debug("bChkIsOfficialUrl :url = "+url) ;
            if(isCached(url)){
                LogUtil.debug("bChkIsOfficialUrl :true") ;
                return true ;
            }
            LogUtil.debug("bChkIsOfficialUrl :false") ;
        }

        return bIsOfficial ;
    }


    /**
     * 백그라운드 현 버전을 이전 버전으로 백업 <br/>
     * _curPage를 Prev로 백업
     * 기존 Prev folder를 삭제한 후 rename
     *
     * @param strURL
     */
    public void backupToPrevious(String strURL) {

        final String CN = "Official.backup2Prev ";
        File _prevPage = new File(getPrevCachePath(strURL));
        File _curPage = new File(getCachePath(strURL, true, false));

        LogUtil.debug(CN + "_prevPage abs path:" + _prevPage.getAbsolutePath());
        LogUtil.debug(CN + "_curPage abs path:" + _curPage.getAbsolutePath());
        // Does nothing without a current folder; an old previous folder is deleted, or the path is
        // created when absent, before the rename, so each keyword keeps one previous generation.
        if (_curPage.exists()) {
            if(_prevPage.exists() == false) {
                LogUtil.debug("Official.backupPrev !_prevPage.exists, _prevPage page does not exist:" + _prevPage.getAbsolutePath());
                _prevPage.mkdirs();
            }
            else{
                LogUtil.debug("Official.backupPrev exists, _prevPage page exists:" + _prevPage.getAbsolutePath());
                deleteRecursive(_prevPage);
            }
            _curPage.renameTo(_prevPage);

        }
    }




    /**
     * Copies the given asset file to the indicated location in the file system
     */
    public void copyAssetFile(String assetFilePath, String destinationFileFullPath) throws IOException {

        // try-with-resources closes both streams, including when an exception is thrown;
        // FileOutputStream overwrites any existing destination file.
        try (InputStream istr = context.getAssets().open(assetFilePath);
             OutputStream ostr = new FileOutputStream(destinationFileFullPath)) {

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop; each chunk written is at most
            // 1024 bytes.
            while ((length = istr.read(buffer)) > 0) {
                ostr.write(buffer, 0, length);
            }
        }
    }

    public String copyAssetDir(String arg_assetDir, String arg_destinationDir) throws IOException {

        /*
         * An asset entry whose listing is empty is treated as a file,
         * otherwise it is treated as a sub directory and copied recursively.
         */
        LogUtil.debug("copyDirorfileFromAssetManager arg_assetDir=" + arg_assetDir + ";arg_destinationDir=" + arg_destinationDir);

        final File dest_dir = new File(arg_destinationDir);
        LogUtil.debug("copyDirorfileFromAssetManager dest_dir=" + dest_dir);

        // The destination must already be a directory or be creatable as one; otherwise an
        // IOException stops the copy before anything is written.
        ensureDirectory(dest_dir);
        AssetManager asset_manager = context.getAssets();
        // list returns only direct entry names, so each name is joined to the slash-terminated
        // asset path to build a full path for the next list call.
        String[] files = asset_manager.list(arg_assetDir);

        for (int idx = 0; idx < files.length; idx++) {

            final String asset_dir_path = withTrailingSlash(arg_assetDir);
            final String source_rel_file_path = files[idx];
            final String asset_file_path = asset_dir_path + source_rel_file_path;
            String[] sub_files;

            sub_files = asset_manager.list(asset_file_path);

            LogUtil.debug("copyDirorfileFromAssetManager asset_file_path=" + asset_file_path);
            if (sub_files.length == 0) {
                //It is a file
                String dest_file_path = withTrailingSlash(arg_destinationDir) + files[idx];
                LogUtil.debug("copyDirorfileFromAssetManager asset_file_path=" + asset_file_path);
                LogUtil.debug("copyDirorfileFromAssetManager dest_file_path=" + dest_file_path);
                copyAssetFile(asset_file_path, dest_file_path);

            } else {
                // Recurses with matching asset and destination subpaths, e.g.
                // html/Background/omass/js maps to <dest>/js.
                final String next_dest_dir = withTrailingSlash(arg_destinationDir) + files[idx];

                //It is a sub directory
                copyAssetDir(asset_file_path, next_dest_dir);
            }

        }
        // Returns the destination argument unchanged; copySourceToCache does not use the value.
        return arg_destinationDir;
    }

    public void ensureDirectory(File directory) throws IOException {
        // A plain file at the path is an error; after mkdirs, success is judged by isDirectory
        // rather than by mkdirs' return value.
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {
            directory.mkdirs();
            if (!directory.isDirectory()) {
                throw new IOException("Unable to create directory:" + directory.toString());
            }
        }
    }

    /**
     * URL에 따른 BG directory 반환<br/>
     * assets/html/Background 폴더로부터 대상 폴더의 정식 경로를 반환한다.
     * @param strUrl
     * @return
     */
    String getBackgroundDir(String strUrl){
        // This default applies when no keyword matches; keywords are tested case-insensitively in
        // the order omass, opower, osensor, so a URL containing both omass and opower maps to
        // omass.
        String strBackgroundDir = "html/Background/omass/";
        if(strUrl.toLowerCase().indexOf("omass") >= 0){
            strBackgroundDir = "html/Background/omass";
        }
        else if(strUrl.toLowerCase().indexOf("opower") >= 0){
            strBackgroundDir = "html/Background/opower";
        }
        else if(strUrl.toLowerCase().indexOf("osensor") >= 0){
            strBackgroundDir = "html/Background/osensor";
        }
        return strBackgroundDir ;

    }

    /**
     * 현재 앱에서 사용중인 BgCache directory를 반환
     * @param strUrl
     * @return
     */
    String getBgCacheDir(String strUrl, boolean isFullPath){
        // Unlike getCachePath, no suffix is appended and the URL is matched with its scheme still
        // attached; with no keyword the result is just the prefix, which is empty when isFullPath
        // is false.
        final String APP_PATH_STRING = isFullPath ? context.getFilesDir() + File.separator :  "";
        String strCacheRootDir = APP_PATH_STRING;
        if(strUrl.toLowerCase().indexOf("omass") >= 0){
            strCacheRootDir = APP_PATH_STRING+"BgCache/omass";
        }
        else if(strUrl.toLowerCase().indexOf("opower") >= 0){
            strCacheRootDir = APP_PATH_STRING+"BgCache/opower";
        }
        else if(strUrl.toLowerCase().indexOf("osensor") >= 0){
            strCacheRootDir = APP_PATH_STRING+"BgCache/osensor";
        }

        return strCacheRootDir ;
    }



    String getCachePath(String strUrl, boolean isFullPath, boolean isAssetPath){

        final String APP_PATH_STRING = isFullPath ? context.getFilesDir() + File.separator :  "";
        String strCacheRootDir = APP_PATH_STRING;
        // The scheme is stripped before keyword matching, so only host and path are searched and
        // later appended.
        strUrl = strUrl.replace("http://","").replace("https://","");

        if(strUrl.toLowerCase().indexOf("omass") >= 0){
            strCacheRootDir = APP_PATH_STRING+"BgCache/omass"+ OhaOptions.CUR_CACHE_SUFFIX;
            if(isAssetPath == true) {
                strCacheRootDir += File.separator+strUrl;
            }
        }
        else if(strUrl.toLowerCase().indexOf("opower") >= 0){
            strCacheRootDir = APP_PATH_STRING+"BgCache/opower"+ OhaOptions.CUR_CACHE_SUFFIX;
            if(isAssetPath == true) {
                strCacheRootDir += File.separator+strUrl;
            }

        }
        else if(strUrl.toLowerCase().indexOf("osensor") >= 0){
            strCacheRootDir = APP_PATH_STRING+"BgCache/osensor"+OhaOptions.CUR_CACHE_SUFFIX;
            if(isAssetPath == true) {
                strCacheRootDir += File.separator+strUrl;
            }

        }
        return strCacheRootDir ;
    }


    String getPrevCachePath(String strUrl){
        // Always an absolute path; a URL with no keyword gives the files directory path with a
        // trailing separator.
        final String APP_PATH_STRING = context.getFilesDir() + File.separator;
        String strCacheRootDir = APP_PATH_STRING;
        if(strUrl.toLowerCase().indexOf("omass") >= 0){
            strCacheRootDir = APP_PATH_STRING + "BgCache/omass" + OhaOptions.PREV_CACHE_SUFFIX;
        }
        else if(strUrl.toLowerCase().indexOf("opower") >= 0){
            strCacheRootDir = APP_PATH_STRING + "BgCache/opower" + OhaOptions.PREV_CACHE_SUFFIX;

        }
        else if(strUrl.toLowerCase().indexOf("osensor") >= 0){
            strCacheRootDir = APP_PATH_STRING + "BgCache/osensor" + OhaOptions.PREV_CACHE_SUFFIX;
        }
        return strCacheRootDir ;
    }
            
}
