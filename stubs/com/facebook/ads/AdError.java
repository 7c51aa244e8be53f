package com.facebook.ads;

/** Stand-in for Audience Network's AdError (see README); the placeholder ad never fails. */
public class AdError {
}
