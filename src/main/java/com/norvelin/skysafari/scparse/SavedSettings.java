package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.norvelin.skysafari.SavedSettingsMgr;
import com.norvelin.skysafari.Settings;
import com.norvelin.skysafari.Utility;

import java.io.File;
import java.io.IOException;

/**
 * A named set of chart settings: the text of a .skyset file with a title and a description.
 */
@ParseClassName("SavedSettings")
public class SavedSettings extends SCParseObject {
    static final String KEY_TITLE = "title";
    static final String KEY_FILEDESCRIPTION = "fileDescription";
    static final String KEY_SKYSETDATA = "skysetData";

    public static SavedSettings create() {
        SavedSettings ss = new SavedSettings();
        ss.initialize();
        return ss;
    }

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(SavedSettings.class);
    }

    public String getTitle() {
        return getString(KEY_TITLE);
    }

    public void setTitle(String title) {
        put(KEY_TITLE, title);
    }

    public String getFileDescription() {
        return getString(KEY_FILEDESCRIPTION);
    }

    public void setFileDescription(String description) {
        put(KEY_FILEDESCRIPTION, description);
    }

    /**
     * Never null, so callers can test length(); unset data reads as "".
     */
    public String getSkysetData() {
        String data = getString(KEY_SKYSETDATA);
        return data != null ? data : "";
    }

    public void setSkysetData(String skysetData) {
        put(KEY_SKYSETDATA, skysetData);
    }

    /**
     * Fills this object from a .skyset file: the title is the file name without its extension
     * ("Deep Sky.skyset" gives "Deep Sky"), the description is the one stored in the file, and
     * the data is the file's text. A file that can't be read leaves the data unset.
     */
    public void initWithFileAtPath(String path) {
        File file = new File(path);
        String title = file.getName();
        if (title.endsWith(SavedSettingsMgr.SETTINGS_EXT)) {
            title = title.substring(0, title.length() - SavedSettingsMgr.SETTINGS_EXT.length());
        }
        setTitle(title);
        setFileDescription(Settings.readDescriptionFromFile(file));
        try {
            setSkysetData(Utility.readFileAsString(path));
        } catch (IOException e) {
            SCParseLog.w("SCParse/.....DATA", "initWithFileAtPath: can't read " + path, e);
        }
    }
}
