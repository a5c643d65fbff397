/*
 * Wraps the context's SharedPreferences so callers can store, read and delete string or int values
 * by key and preferences-file name. Each call opens the named file in private mode, and write
 * calls commit synchronously before returning. Most methods catch and print any exception, so on
 * failure reads fall back to defaults and writes are silently skipped.
 */
package com.yf.tvclient.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class FileOperator {
    Context mContext;
    public FileOperator(Context context) {
        mContext = context;
    }

    /**
     * The file name comes from a string resource id, so an unknown id throws and the write is
     * skipped by the catch below.
     */
    public void writeFile(String key, String value, int fileNameId) {
        try {
            String file = mContext.getResources().getString(fileNameId);
            SharedPreferences prefs = mContext.getSharedPreferences(file,
                    Activity.MODE_PRIVATE);
            Editor editor = prefs.edit();

            // In one editor, removals are applied before puts at commit, so the key ends up
            // holding the new value.
            editor.remove(key);
            editor.putString(key, value);
            // commit's boolean result is not checked, so a failed write is not reported to the
            // caller.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeFile(String key, String value, String file) {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(file,
                    Activity.MODE_PRIVATE);
            Editor editor = prefs.edit();

            editor.remove(key);
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeFile(String key, int value, String file) {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(file,
                    Activity.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.remove(key);
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStringData(String key, String file) {
        String data = "";
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(file,
                    Activity.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // A missing key and a read failure both yield "", so a caller cannot tell them apart
            // from a stored empty string.
            data = prefs.getString(key, "");
            // The editor holds no changes, so this commit writes nothing new.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }

        return data;
    }

    public int getIntData(String key, String file) {
        int i = -1;
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(file,
                    Activity.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // -1 means missing key or failure, so a stored -1 cannot be told apart from either.
            i = prefs.getInt(key, -1);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }

        return i;
    }

    /**
     * Unlike the other methods, any exception reaches the caller.
     */
    public void removeItem(String key, String file) {
        SharedPreferences prefs = mContext.getSharedPreferences(file,
                Activity.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void delectFile(String file) {
        try {
            // A null or empty name is skipped without touching any file.
            if (file != null && !file.isEmpty()) {
                SharedPreferences prefs = mContext.getSharedPreferences(file,
                        Activity.MODE_PRIVATE);
                Editor editor = prefs.edit();
                // clear removes every key in the named file but does not delete the file itself.
                editor.clear();
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
