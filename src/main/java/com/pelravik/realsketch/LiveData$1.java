package com.pelravik.realsketch;

// SKELETON: to be written for real.
public final class LiveData$1 implements Runnable {
    public final int $r8$classId;
    public final Object this$0;

    public LiveData$1(int i, Object obj) {
        this.$r8$classId = i;
        this.this$0 = obj;
    }

    @Override
    public final void run() {
    }
}
