// Stand-in for Firebase Authentication's FirebaseAuth: the type only.
package com.google.firebase.auth;

public class FirebaseAuth {
}
