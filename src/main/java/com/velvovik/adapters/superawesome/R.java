package com.velvovik.adapters.superawesome;

public final class R {
    private R() {
    }
}
