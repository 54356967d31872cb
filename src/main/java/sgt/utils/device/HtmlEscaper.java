package sgt.utils.device;

public class HtmlEscaper {
  /**
   * Escapes <, > and & but leaves quotes alone. Printable ASCII is kept and every other char
   * becomes a decimal entity, so 'é' gives &#233; and a newline gives &#10;.
   */
  public static String escape(CharSequence charSequence){
    StringBuilder stringBuilder = new StringBuilder();
    appendEscaped(stringBuilder, charSequence, 0, charSequence.length());
    return stringBuilder.toString();
  }
  
  private static void appendEscaped(StringBuilder stringBuilder, CharSequence charSequence, int start, int end){
    for(int i = start; i < end; i++){
      char cur = charSequence.charAt(i);
      if(cur == '<'){
        stringBuilder.append("&lt;");
      }else if(cur == '>'){
        stringBuilder.append("&gt;");
      }else if(cur == '&'){
        stringBuilder.append("&amp;");
      }else if(cur >= 0xD800 && cur <= 0xDFFF){
        // Surrogate pairs become a numeric entity; unpaired surrogates are dropped
        if(cur < 0xDC00 && i + 1 < end){
          char next = charSequence.charAt(i + 1);
          if(next >= 0xDC00 && next <= 0xDFFF){
            // For example, D83D DE00 gives 0x10000 + (0x3D << 10) + 0x200 = 128512, written
            // &#128512;.
            int codePoint = 0x10000 + ((int)(cur - 0xD800) << 10) + (next - 0xDC00);
            stringBuilder.append("&#");
            stringBuilder.append(codePoint);
            stringBuilder.append(";");
            i++;
            continue;
          }
        }
      }else if(cur <= 0x7E && cur >= 0x20){
        // In a run of spaces all but the last become &nbsp;, so three spaces give "&nbsp;&nbsp; "
        // and a single space stays plain.
        if(cur == ' '){
          while(i + 1 < end && charSequence.charAt(i + 1) == ' '){
            stringBuilder.append("&nbsp;");
            i++;
          }
          stringBuilder.append(' ');
        }else{
          stringBuilder.append(cur);
        }
      }else{
        stringBuilder.append("&#");
        stringBuilder.append((int)cur);
        stringBuilder.append(";");
      }
    }
  }
}
