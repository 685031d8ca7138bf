// Stand-in for the Simple Facebook library (com.sromku.simple.fb): small own code written from its
// callers, not the real library.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
    void onComplete(Profile profile);
    void onThinking();
    void onException(Throwable throwable);
    void onFail(String reason);
}
