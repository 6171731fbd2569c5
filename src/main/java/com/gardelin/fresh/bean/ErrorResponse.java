/*
 * Exposes BaseDto's status and message through getters and setters, and toString prints both.
 */
package com.gardelin.fresh.bean;

import com.gardelin.dto.BaseDto;

/**
 * Error body {"status","message"}; the fields come from BaseDto.
 */
public class ErrorResponse extends BaseDto {

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Example: status 1 and message "x" print as ErrorResponse{status=1, message='x'}.
        return "ErrorResponse{status=" + status + ", message='" + message + "'}";
    }
}
