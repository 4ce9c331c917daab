package com.norrivo.entity;

/**
 * Content of the reply to favouring or unfavouring a news item; the callers only look at the
 * reply's status.
 */
public class SuccessContent {
}
