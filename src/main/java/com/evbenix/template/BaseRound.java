/*
 * Base for serializable rounds that hold an upper-cased answer and a latin flag, leaving the
 * finished-or-skipped state to subclasses.
 */
package com.evbenix.template;

import com.alvovia.IMarkerGsonSerializable;

public abstract class BaseRound implements IMarkerGsonSerializable {
    private boolean latin = false;
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        // Upper-cases using the default locale, so a null answer throws.
        this.answer = answer.toUpperCase();
    }

    /** Признак того что раунд был отгадан или скипнут
     */
    public abstract boolean isFinishedOrSkipped();

    public abstract void setFinishedOrSkipped(boolean isFinishedOrSkipped);

    public boolean isLatin() {
        return (latin);
    }

    public void setLatin(boolean latin) {
        this.latin = latin;
    }

}
