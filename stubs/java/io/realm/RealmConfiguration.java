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

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            // Unlike Realm, no check that the key is 64 bytes.
            this.key = key;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, key);
        }
    }
}
