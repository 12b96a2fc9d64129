package app.exercise.media;

/**
 * Held by MusicXmlBuilder as its symbols field; the builder writes every MusicXML name itself, so
 * nothing is read from it.
 */
public class MusicXmlSymbols {
}
