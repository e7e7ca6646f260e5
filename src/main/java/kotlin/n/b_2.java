package kotlin.n;

import java.util.NoSuchElementException;

import kotlin.collections.v;

public final class b_2 extends v {
    private final int f;
    private final int c;
    private boolean d;
    private int e;

    public b_2(int first, int last, int step) {
        this.f = step;
        this.c = last;
        boolean hasElements = false;
        if ((this.f > 0) ? (first <= this.c) : (first >= this.c)) {
            hasElements = true;
        }
        this.d = hasElements;
        this.e = !this.d ? this.c : first;
    }

    @Override
    public boolean hasNext() {
        return this.d;
    }

    @Override
    public int a() {
        int value = this.e;
        if (value == this.c) {
            if (!this.d) {
                throw new NoSuchElementException();
            }
            this.d = false;
        } else {
            this.e += this.f;
        }
        return value;
    }
}
