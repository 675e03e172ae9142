package com.ralrelix.a.a;

/** A scanner that can switch between foreground (a: fast) and background (b: balanced) scanning. */
public interface b {
    void a();

    void b();
}
