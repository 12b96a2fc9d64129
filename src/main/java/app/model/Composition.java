package app.model;

import java.util.ArrayList;

/**
 * Groups a score config with its NoteXml notes and its phrases. The lists are kept as passed.
 */
public class Composition {
		
		public ScoreConfig config;
		
		public ArrayList<NoteXml> notes;
		
		public ArrayList<Phrase> figuredBasses;
		
		public Composition(ScoreConfig config,
		                    ArrayList<NoteXml> notes,
		                    ArrayList<Phrase> figuredBasses) {
				this.config = config;
				this.notes = notes;
				this.figuredBasses = figuredBasses;
		}
		
}
