/*
 * Builds a panel that lays out one right-aligned label and one input per row in a two-column
 * SpringLayout grid, and reads the entered texts back by index, as an array or as a map. An
 * optional types array picks the input for each row. File rows get select-all on focus and
 * file-name hints. Int and double rows get a JNumberTextField. Html rows show an HtmlPanel, which
 * is not kept in fields.
 */
package robo.gui;

import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.swing.SelectAllUtils;

import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class SpringForm extends JPanel
{
	
	/**
	 * One slot per label; a slot stays null when its row is of type html.
	 */
	private JTextField[] fields;
	
	/**
	 * Keys used by getData; when null, each row's index in text form is used as its key instead.
	 */
	private String[] ids;
	private String[] types;
	
	public SpringForm(String[] labels)
	{
		this(null,labels,null);
	}
	
	public SpringForm(String[] ids, String[] labels, String[] defaultValues)
	{
		this(ids,labels,defaultValues,null);
	}
	
	/**
	 * 
	 * @param ids
	 * @param labels
	 * @param defaultValues
	 * @param types - one of <file>, <int>, <double>, <html>
	 */
	public SpringForm(String[] ids, String[] labels, String[] defaultValues, String[] types)
	{
		int numPairs = labels.length;
		this.ids = ids;
		
		if (defaultValues==null)
		{
			// Without defaults every field starts empty, and this array matches labels in length,
			// so the check below passes.
			defaultValues = new String[numPairs]; 
			for (int i=0; i<labels.length; i++)
				defaultValues[i] = "";
		}
		
		
		if (numPairs != defaultValues.length)
			throw new RuntimeException("Number of labels and values should be equal!");
		
		fields = new JTextField[numPairs];
		
		setLayout(new SpringLayout());
		
		for (int i=0; i<numPairs; i++)
		{
			
			JLabel label = new JLabel(labels[i], SwingConstants.TRAILING);
			add(label);
			
			JTextField textField = new JTextField(defaultValues[i],10);
			
			if (types!=null)
			{
				// Type names match in any case. Types is indexed by row, so when given it must be
				// at least as long as labels.
				if ("file".equals(types[i].toLowerCase()))
				{
					SelectAllUtils.install(textField);	// focus listener = select content
					new FileIntelliHints(textField);	// shows dropdown with matching files
				}
				else if ("int".equals(types[i].toLowerCase()))
				{
					// The plain field made above is replaced here, so the default text has to be
					// set again on the new field.
					textField = new JNumberTextField(10,2);
					textField.setText(defaultValues[i]);
				}
				else if ("double".equals(types[i].toLowerCase()))
				{
					textField = new JNumberTextField(10,3);
					textField.setText(defaultValues[i]);
				}
				else if ("html".equals(types[i].toLowerCase()))
				{
					
				}
			}
			
			if (types!=null && "html".equals(types[i].toLowerCase()))
			{
				// The row still adds exactly two components, the label and this panel, which keeps
				// the two-column grid below aligned.
				add(new HtmlPanel(defaultValues[i]));
			}
			else
			{
				fields[i] = textField;
				label.setLabelFor(textField);
				add(textField);
			}
			
		}

		// Works only because exactly two children were added per row, in row order; cells are
		// separated by 10 pixel gaps.
		SpringUtilities.makeCompactGrid(this,
	                                    numPairs, 2, //rows, cols
	                                    0, 0,        //initX, initY
	                                    10, 10);       //xPad, yPad
		
	}
	
	
	public JTextField getJTextField(int i)
	{
		return fields[i];
	}
	
	public String getText(int i)
	{
		return fields[i].getText();
	}
	

	public String[] getTexts()
	{
		String[] results = new String[fields.length];
		for (int i=0; i<results.length; i++)
			results[i] = fields[i].getText();
		return results;
	}
	
	
	public HashMap<String,String> getData()
	{
		HashMap<String,String> data = new HashMap<String,String>();
		for (int i=0; i<fields.length; i++)
			data.put(ids==null? ""+i : ids[i],fields[i].getText());
		return data;
	}
	
}
