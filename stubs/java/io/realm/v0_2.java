// Stand-in for Realm's generated proxy interface of app.model.UserAccount (obfuscated as v0_2):
// its realmGet$ accessors.
package io.realm;

public interface v0_2 {
    Boolean a();
    int b();
    String c();
    int d();
    String e();
    int f();
    int g();
    int h();
    String i();
    String j();
    String k();
    int l();
    String m();
    String n();
    String o();
    String q();
    String r();
    int s();
    String t();
    Integer u();
    String v();
    String w();
    String x();
    String z();
}
