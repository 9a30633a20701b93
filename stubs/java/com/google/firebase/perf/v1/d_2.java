// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
// One gauge reading; the app's collector code names this class only by its minified name.
package com.google.firebase.perf.v1;

public class d_2 {
}
