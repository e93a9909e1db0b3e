/*
 * Shared constants for the app: JSON key names, shell commands sent to the remote machine, and
 * server endpoint URLs. The URLs are built from urlHost when the class loads, and urlHost can be
 * overridden through the "urlHost" system property. Static fields are initialised in order, so
 * urlHost is set before the URL constants below use it.
 */
package com.talterio.tooght.demo.adapter;

public class Parametreler {

    /**
     * Read once at class load, so changing the property later does not change the URLs.
     */
    private static String urlHost = System.getProperty("urlHost", "http://robot-server.example/");


    //Product details variable
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_PRODUCT = "product";
    public static final String COUNT = "usage_user";

    //Server sayfası variable
    public static final String TAG_USERMACADD = "user_mac_add";
    /**
     * Has the same key value as COUNT.
     */
    public static final String TAG_USERUSAGE = "usage_user";
    public static final String KULHAKKI = "giris_sayi";
    public static final String TAG_GIRISIZIN = "yetki_mi";
    public static final String TAG_ISADMIN = "ADMIN";


    //Servere bağlanılıp komut çalıştırıldıktan alınan cevap
    public static int channelsshGetExitStatusErr=-1; //Komut çalışırken hata olup olmadığını ilgilendirir.
    //////////////////////SERVER//////////////////////////////////////////////////////////////////
    public static String setCommandKillAllandStartPy="sudo killall python && sudo python robotcontrolV2.py";
    public static String setCommandKill="sudo killall python";
    public static String setCommandStartPy="sudo python robotcontrolV1.pyc";

    //////////////////////SERVER//////////////////////////////////////////////////////////////////

    //sql url
    public static final String url_product_details = urlHost+"g_play_raspicar/get_user_details.php";
    public static final String url_giris_izin_kontrol = urlHost+"g_play_raspicar/get_kullanim_izni.php";
    public static final String url_create_product = urlHost+"g_play_raspicar/create_product.php";
    public static final String url_update_user_usage = urlHost+"g_play_raspicar/update_user_usage.php";


}
