/*
 * Pluggable sender that StatService uses to push one encoded batch of records.
 */
package com.ixmenix.utils.stat;

/**
 * Sends one batch of stat records for StatService. data is a form-encoded "content=...&device=..."
 * string; true means the batch arrived and may be deleted locally.
 */
public interface IStatUpload {
    boolean upload(String data);
}
