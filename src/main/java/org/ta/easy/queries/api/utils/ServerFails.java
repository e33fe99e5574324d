/*
 * Three reasons a server query failed, passed to listeners in place of data.
 */
package org.ta.easy.queries.api.utils;

/**
 * Why a query to the server gave no result.
 */
public enum ServerFails {
    SERVER_ERROR,
    HTTP_TIMEOUT,
    HTTP_OTHER
}
