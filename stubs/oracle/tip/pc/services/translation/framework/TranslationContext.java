// Stand-in for the native-format (nXSD) translation framework: the context of one translation (holds nothing here).
package oracle.tip.pc.services.translation.framework;

public class TranslationContext {
}
