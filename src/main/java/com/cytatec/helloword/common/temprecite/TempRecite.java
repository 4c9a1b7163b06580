/*
 * Plain holder for one student's kept recitation: the ids, the words in order, and a list of their
 * states that matches by index.
 */
package com.cytatec.helloword.common.temprecite;

import com.cytatec.helloword.entity.Word;

import java.util.ArrayList;

/**
 * One student's unfinished recitation, kept by TempReciteHelper.
 */
public class TempRecite {

    private int studentId;
    private int reciteId;
    /**
     * The getters and setters store and return the list objects themselves, without copying.
     */
    private ArrayList<Word> wordList;
    /**
     * Holds one ReciteState per word, at the same index as wordList.
     */
    private ArrayList<Integer> isRecited;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getReciteId() {
        return reciteId;
    }

    public void setReciteId(int reciteId) {
        this.reciteId = reciteId;
    }

    public ArrayList<Word> getWordList() {
        return wordList;
    }

    public void setWordList(ArrayList<Word> wordList) {
        this.wordList = wordList;
    }

    public ArrayList<Integer> getIsRecited() {
        return isRecited;
    }

    public void setIsRecited(ArrayList<Integer> isRecited) {
        this.isRecited = isRecited;
    }
}
