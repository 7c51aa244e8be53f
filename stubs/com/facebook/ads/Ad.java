package com.facebook.ads;

/** Stand-in for Audience Network's Ad (see README). */
public interface Ad {
}
