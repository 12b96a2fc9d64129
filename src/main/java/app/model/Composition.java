package app.model;

import java.util.ArrayList;

/**
 * Groups a score config with its NoteXml exercises and its phrases. The lists are kept as passed.
 */
public class Composition {
		
		public ScoreConfig config;
		
		public ArrayList<NoteXml> exercises;
		
		public ArrayList<Phrase> measures;
		
		public Composition(ScoreConfig config,
		                    ArrayList<NoteXml> exercises,
		                    ArrayList<Phrase> measures) {
				this.config = config;
				this.exercises = exercises;
				this.measures = measures;
		}
		
}
