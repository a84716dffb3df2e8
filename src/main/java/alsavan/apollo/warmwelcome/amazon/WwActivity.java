package alsavan.apollo.warmwelcome.amazon;

/** The welcome for the debug (amazon) build: the same screen as the Play build's. */
public class WwActivity extends alsavan.apollo.warmwelcome.google.WwActivity {
}
