/*
 * Wraps the list of exchanged gifts; the getter returns the list itself, not a copy.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * The user's exchanged gifts.
 */
public class ExchangeSummary {
    private List<ExchangeItem> myGifts;

    public List<ExchangeItem> getMyGifts() {
        return myGifts;
    }
}
