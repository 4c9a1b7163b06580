/*
 * Keeps one temporary recite record per student in memory and mirrors the whole list to
 * preferences as a JSON string. The constructor loads the stored list once, and each mutating
 * method edits the in-memory list and then rewrites the full JSON through saveTempReciteList.
 * Records are matched by student id, and setTempRecite replaces any existing record for that
 * student, so a lookup finds at most the one it kept.
 */
package com.cytatec.helloword.common.temprecite;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytatec.helloword.common.PreferencesManager;
import com.cytatec.helloword.entity.Word;

import java.util.ArrayList;

public class TempReciteHelper {
    private static final String TAG = TempReciteHelper.class.getSimpleName();

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static TempReciteHelper mInstance;
    private ArrayList<TempRecite> mReciteList = new ArrayList<>();
    private Gson mGson = new Gson();
    private PreferencesManager mPrefManager;

    private TempReciteHelper(Context context){
        mPrefManager = new PreferencesManager(context);
        loadTempReciteList();
    }

    public static TempReciteHelper getInstance(Context context){
        if (mInstance == null){
            mInstance = new TempReciteHelper(context);
        }
        return mInstance;
    }

    /**
     * Replaces the list contents only when the stored string is non-empty and parses to a non-null
     * list. If parsing throws, the stack trace is printed and the current list is left unchanged.
     */
    public synchronized void loadTempReciteList(){
        String jsonStr = mPrefManager.getTempReciteListStr();
        if (!TextUtils.isEmpty(jsonStr)) {
            Log.d(TAG, "loadTempReciteList : " + jsonStr);
            try {
                ArrayList<TempRecite> list = mGson.fromJson(jsonStr, new TypeToken<ArrayList<TempRecite>>() {
                }.getType());
                if (list != null) {
                    mReciteList.clear();
                    mReciteList.addAll(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void saveTempReciteList() {
        // Serializes the entire list on every save and overwrites the previous string, so an empty
        // list is stored as "[]" rather than cleared.
        String jsonStr = mGson.toJson(mReciteList);
        mPrefManager.setTempReciteListStr(jsonStr);
        Log.d(TAG, "saveTempReciteList : " + jsonStr);
    }

    public synchronized void setTempRecite(int studentId,
                                           int reciteId,
                                           ArrayList<Word> wordList,
                                           ArrayList<Integer> isRecited){
        Log.d(TAG, "setTempRecite : " + studentId);
        if (mReciteList == null) {
            mReciteList = new ArrayList<>();
        }
        // The loop breaks right after the removal, so the iterator is never advanced over the
        // modified list and no ConcurrentModificationException is raised.
        for (TempRecite recite : mReciteList) {
            if (recite.getStudentId() == studentId) {
                mReciteList.remove(recite);
                break;
            }
        }
        TempRecite rec = new TempRecite();
        rec.setStudentId(studentId);
        rec.setReciteId(reciteId);
        rec.setWordList(wordList);
        rec.setIsRecited(isRecited);
        // The replacement is appended at the end, so updating a student's record moves it to the
        // last position.
        mReciteList.add(rec);
        saveTempReciteList();
    }

    public synchronized void removeTempRecite(int studentId){
        Log.d(TAG, "removeTempRecite : " + studentId);
        if (mReciteList != null) {
            // Only the first matching record is removed, and preferences are written only when a
            // match was found.
            for (TempRecite recite : mReciteList) {
                if (recite.getStudentId() == studentId) {
                    mReciteList.remove(recite);
                    saveTempReciteList();
                    break;
                }
            }
        }
    }

    public synchronized void removeAllTempRecite(){
        Log.d(TAG, "removeAllTempRecite");
        if (mReciteList != null) {
            mReciteList.clear();
            saveTempReciteList();
        }
    }

    /**
     * Returns the stored object itself, not a copy, or null when no record has that student id.
     */
    public TempRecite getTempRecite(int studentId) {
        TempRecite ret = null;
        if (mReciteList != null) {
            for (TempRecite recite : mReciteList) {
                if (recite.getStudentId() == studentId) {
                    ret = recite;
                    break;
                }
            }
        }
        return ret;
    }
}
