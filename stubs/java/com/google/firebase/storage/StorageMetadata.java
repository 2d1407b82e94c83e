// Stand-in for Firebase Storage's StorageMetadata: a content type and, once stored, the file's reference.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String contentType;
    private final StorageReference reference;

    StorageMetadata(String contentType, StorageReference reference) {
        this.contentType = contentType;
        this.reference = reference;
    }

    /** The stored file's reference; null for metadata built by the caller. */
    public StorageReference getReference() {
        return reference;
    }

    String getContentType() {
        return contentType;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, null);
        }
    }
}
