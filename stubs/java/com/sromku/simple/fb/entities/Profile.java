// Stand-in for the Simple Facebook library (com.sromku.simple.fb): small own code written from its
// callers, not the real library.
// A profile holds the account's fields that the Properties asked for (and its id).
package com.sromku.simple.fb.entities;

import android.os.Bundle;

import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.HashSet;
import java.util.Set;

public class Profile {
    private final Bundle fields = new Bundle();

    public Profile(Bundle account, Properties properties) {
        fields.putString("id", account.getString("id"));
        for (String name : properties.names) fields.putString(name, account.getString(name));
    }

    public String getId() { return fields.getString("id"); }
    public String getPicture() { return fields.getString("picture"); }
    public String getFirstName() { return fields.getString("first_name"); }
    public String getLastName() { return fields.getString("last_name"); }
    public String getEmail() { return fields.getString("email"); }
    public String getGender() { return fields.getString("gender"); }
    public String getBirthday() { return fields.getString("birthday"); }

    public Location getLocation() {
        String name = fields.getString("location");
        return name == null ? null : new Location(name);
    }

    public static class Location {
        private final String name;

        Location(String name) { this.name = name; }

        public String getName() { return name; }
    }

    public static class Properties {
        private final Set<String> names = new HashSet<>();

        public static class Builder {
            private final Properties p = new Properties();

            public Builder add(String name) { p.names.add(name); return this; }
            /**
             * This stub ignores the picture attributes, so "picture" is whatever the provider's
             * answer held; in Simple Facebook they set the size and type of the picture that is
             * requested.
             */
            public Builder add(String name, PictureAttributes attributes) { return add(name); }
            public Properties build() { return p; }
        }
    }
}
