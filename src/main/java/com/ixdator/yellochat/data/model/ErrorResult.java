package com.ixdator.yellochat.data.model;

/**
 * Gson model of an answer's status: success ("1" or "0") and, on failure, errors.message, e.g.
 * {"success":0,"errors":{"message":"Invalid code"}}.
 */
public class ErrorResult {

    public String success;
    public ErrorResult errors;
    public String message;
}
