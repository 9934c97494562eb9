/*
 * AppFailure carrying an HTTP status code. Instances are equal exactly when their codes match, and
 * hashCode is the code itself; a 404 renders as Http(code=404).
 */
package com.renmevia.nearshare.license;


public final class HttpErrorStatus extends AppFailure {
    public final int code;

    public HttpErrorStatus(int code) {
        this.code = code;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HttpErrorStatus)) {
            return false;
        }
        HttpErrorStatus that = (HttpErrorStatus) other;
        return code == that.code;
    }

    public int hashCode() {
        return code;
    }

    public String toString() {
        return "Http(code=" + code + ")";
    }
}
