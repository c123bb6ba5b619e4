// Stand-in for Google+'s Person (Play services 8.x; gender values as there).
package com.google.android.gms.plus.model.people;

public interface Person {

    int getGender();

    String getDisplayName();

    interface Gender {
        int MALE = 0;
        int FEMALE = 1;
        int OTHER = 2;
    }
}
