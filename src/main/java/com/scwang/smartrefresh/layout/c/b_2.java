package com.scwang.smartrefresh.layout.c;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

public interface b_2 {
    void g(@NonNull j refreshLayout);
}
