// Stand-in for Google+ sign-in (Play services 8.x): no Google account on this device unless a test signs one in.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static String accountName;
    private static Person person;

    /** Test hook: the Google account a GoogleApiClient connects with; a null accountName for none. */
    public static void signInForTest(String accountName, final String displayName, final int gender) {
        Plus.accountName = accountName;
        person = new Person() {
            @Override
            public int getGender() {
                return gender;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? person : null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return accountName;
        }

        /**
         * Does nothing here, so an account set by signInForTest stays; Play services would clear
         * the chosen default account.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * The activity types are dropped.
             */
            public Builder addActivityTypes(String... activityTypes) {
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
