package app.model;

import java.util.ArrayList;

/**
 * Holds a phrase's figures with its measure, offset, duration and mode. The list is kept as passed.
 */
public class Phrase {
		
		public ArrayList<Figure> figures;
		
		public int measure;
		
		public int offset;
		
		public int duration;
		
		public String mode;
		
		public Phrase(ArrayList<Figure> figures,
		              int measure,
		              int offset,
		              int duration,
		              String mode) {
				this.figures = figures;
				this.measure = measure;
				this.offset = offset;
				this.duration = duration;
				this.mode = mode;
		}
		
}
