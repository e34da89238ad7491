package com.rallalin.ireapassistant.net;

import com.rallalin.ireapassistant.model.User;

import java.util.List;

// captures the generic type List<User> for JSON parsing
class UserListType extends com.google.gson.reflect.TypeToken<List<User>> {
    final AllUsersSuccessListener outer;

    UserListType(AllUsersSuccessListener outer) {
        super();
        this.outer = outer;
    }
}
