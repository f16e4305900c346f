// Stand-in for Realm's RealmConfiguration, written from its callers (DatabaseHelper).
package io.realm;

public class RealmConfiguration {

    final String name;
    /** Kept as given; the stand-in does not encrypt. */
    final byte[] key;

    RealmConfiguration(String name, byte[] key) {
        this.name = name;
        this.key = key;
    }

    public static class Builder {
        private String name = "default.realm";
        private byte[] key;

        /** Sets the database name. */
        public Builder a(String name) {
            this.name = name;
            return this;
        }

        /** Sets the encryption key. */
        public Builder a(byte[] key) {
            this.key = key;
            return this;
        }

        /** Builds the configuration. */
        public RealmConfiguration a() {
            return new RealmConfiguration(name, key);
        }
    }
}
