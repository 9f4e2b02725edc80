package com.dorbetor;

public final class BuildConfig {
}
