package com.anjlab.android.iab.v3;

/** Stand-in for the billing library's TransactionDetails (see README); no purchase is ever made. */
public class TransactionDetails {
}
